/*
 * Gson target whose data key becomes a list of strings, null if the key is absent.
 */
package model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class Menuresponse {

    @SerializedName("data")
    private ArrayList<String> data;

    public ArrayList<String> getData() {
        return data;
    }
}
