/*
 * Wraps a Gson-decoded response: the JSON "data" array becomes an ArrayList of Postcodedata, left
 * null when the key is missing.
 */
package model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class PostcodeLookup {

    @SerializedName("data")
    private ArrayList<Postcodedata> postcodeData;

    public ArrayList<Postcodedata> getPostcodedata() {
        return postcodeData;
    }

    public void setPostcodedata(ArrayList<Postcodedata> postcodeData) {
        this.postcodeData = postcodeData;
    }
}
