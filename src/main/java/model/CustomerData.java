/*
 * Gson model of a customer's name and address parts together with a list of StoreList entries.
 * Every field is read-only here and comes straight from the JSON, so a missing key gives null
 * rather than an empty string, and callers joining the address parts have to allow for that.
 */
package model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class CustomerData {

    @SerializedName("firstname")
    private String firstname;

    @SerializedName("lastname")
    private String lastname;

    @SerializedName("houseno")
    private String houseno;

    @SerializedName("address1")
    private String address1;

    @SerializedName("address2")
    private String address2;

    @SerializedName("postcode")
    private String postcode;

    @SerializedName("stores")
    private ArrayList<StoreList> stores;

    public String getFirstname() {
        return firstname;
    }

    public String getLastname() {
        return lastname;
    }

    public String getHouseno() {
        return houseno;
    }

    public String getAddress1() {
        return address1;
    }

    public String getAddress2() {
        return address2;
    }

    public String getPostcode() {
        return postcode;
    }

    public ArrayList<StoreList> getStores() {
        return stores;
    }
}
