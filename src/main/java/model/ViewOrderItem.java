/*
 * One line of a viewed order parsed by Gson: id, names, price, quantity and offer as strings, plus
 * a list of Basketaddon entries.
 */
package model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ViewOrderItem {

    @SerializedName("id")
    private String id;

    @SerializedName("name")
    private String name;

    @SerializedName("second_language_name")
    private String second_language_name;

    @SerializedName("price")
    private String price;

    /**
     * quantity and price are both text, so a line total such as 2 × "4.50" = 9.00 needs both
     * parsed first.
     */
    @SerializedName("quantity")
    private String quantity;

    @SerializedName("offer")
    private String offer;

    /**
     * null, not empty, when the JSON has no addons key.
     */
    @SerializedName("addons")
    private ArrayList<Basketaddon> addons;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getSecond_language_name() {
        return second_language_name == null ? "" : second_language_name;
    }

    public String getPrice() {
        return price;
    }

    public String getQuantity() {
        return quantity;
    }

    public String getOffer() {
        return offer;
    }

    public ArrayList<Basketaddon> getAddons() {
        return addons;
    }
}
