/*
 * Gson wrapper whose data array holds Address objects; data is null when that key is absent.
 */
package model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class AddressListResponse {

    @SerializedName("data")
    private ArrayList<Address> data;

    public ArrayList<Address> getData() {
        return data;
    }
}
