/*
 * Menu subcategory parsed by Gson: the fields MenuEntry shares, plus descriptions, a show_online
 * flag and its list of Items.
 */
package model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class Subcategorydata extends MenuEntry implements Cloneable {

    @SerializedName("description")
    private String description;

    @SerializedName("second_language_description")
    private String second_language_description;

    @SerializedName("show_online")
    private String show_online;

    @SerializedName("items")
    private ArrayList<Items> items;

    public String getDescription() {
        return description == null ? "" : description;
    }

    public String getSecond_language_description() {
        return second_language_description == null ? "" : second_language_description;
    }

    public String getShow_online() {
        return show_online;
    }

    public ArrayList<Items> getItems() {
        return items;
    }

    public void setItems(ArrayList<Items> items) {
        this.items = items;
    }

    /**
     * Object.clone makes a shallow copy: the clone shares the same items list until setItems gives
     * it a new one, so adding through getItems() on either copy changes both.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
