/*
 * Holds the JSON "data" array as a list of product policy details. A missing key leaves it null
 * rather than empty.
 */
package model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class GDPRProductPolicyData {

    @SerializedName("data")
    private ArrayList<GDPRProductPolicyDetails> data;

    public ArrayList<GDPRProductPolicyDetails> getData() {
        return data;
    }

    public void setData(ArrayList<GDPRProductPolicyDetails> data) {
        this.data = data;
    }


}
