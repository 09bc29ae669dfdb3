/*
 * Gson-mapped add-on category record: an id plus description, second-language description and
 * next_move strings, all read-only.
 */
package model;

import com.google.gson.annotations.SerializedName;

public class Item_addon_cat {

    @SerializedName("id")
    private String id;

    @SerializedName("description")
    private String description;

    @SerializedName("second_language_description")
    private String second_language_description;

    @SerializedName("next_move")
    private String next_move;

    public String getId() {
        return id;
    }

    /**
     * This getter and the two below return "" instead of null when the key is missing; getId alone
     * can return null.
     */
    public String getDescription() {
        return description == null ? "" : description;
    }

    public String getSecond_language_description() {
        return second_language_description == null ? "" : second_language_description;
    }

    public String getNext_move() {
        return next_move == null ? "" : next_move;
    }
}
