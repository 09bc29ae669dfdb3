/*
 * Gson model of a menu category that adds its id and its list of subcategories to the fields
 * inherited from MenuEntry.
 */
package model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class Categorymenu extends MenuEntry {

    @SerializedName("id")
    private String id;

    @SerializedName("subcat")
    private ArrayList<Subcategorydata> subcat;

    public String getId() {
        return id;
    }

    public ArrayList<Subcategorydata> getSubcat() {
        return subcat;
    }
}
