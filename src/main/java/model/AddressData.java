/*
 * Gson model of an address reduced to its town and street, each null when absent from the JSON.
 */
package model;

import com.google.gson.annotations.SerializedName;

public class AddressData {

    @SerializedName("town")
    private String town;

    @SerializedName("street")
    private String street;

    public String getTown() {
        return town;
    }

    public String getStreet() {
        return street;
    }
}
