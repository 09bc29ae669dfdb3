/*
 * Holds the address records Gson reads from the JSON "data" array. The getter and setter expose
 * them under a different name.
 */
package model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class Addressresponse {
    @SerializedName("data")
    private ArrayList<AddressData> a_addressData;

    public ArrayList<AddressData> getAddressData() {
        return a_addressData;
    }

    public void setAddressData(ArrayList<AddressData> a_addressData) {
        this.a_addressData = a_addressData;
    }
}
