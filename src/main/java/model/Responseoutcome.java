/*
 * Gson-mapped result with an outcome string, resource_id, url, an item count and two lists of
 * MissingItems.
 */
package model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class Responseoutcome {

    @SerializedName("outcome")
    private String outcome;

    @SerializedName("resource_id")
    private String resource_id;

    @SerializedName("url")
    private String url;

    /**
     * An int, so a missing key yields 0 rather than null.
     */
    @SerializedName("items_count")
    private int items_count;

    /**
     * Both lists share the MissingItems type and are null, not empty, when their keys are missing.
     */
    @SerializedName("missing_items")
    private ArrayList<MissingItems> missing_items;

    @SerializedName("added_items")
    private ArrayList<MissingItems> added_items;

    public String getOutcome() {
        return outcome;
    }

    public String getResource_id() {
        return resource_id;
    }

    public String getUrl() {
        return url;
    }

    public int getItems_count() {
        return items_count;
    }

    public ArrayList<MissingItems> getMissing_items() {
        return missing_items;
    }

    public ArrayList<MissingItems> getAdded_items() {
        return added_items;
    }
}
