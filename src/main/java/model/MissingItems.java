/*
 * Read-only pair of id and item_id strings; Responseoutcome uses it for both missing and added
 * items.
 */
package model;

import com.google.gson.annotations.SerializedName;

public class MissingItems {

    @SerializedName("id")
    private String id;

    @SerializedName("item_id")
    private String item_id;

    public String getId() {
        return id;
    }

    public String getItem_id() {
        return item_id;
    }
}
