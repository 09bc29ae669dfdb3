/*
 * Gson model of one add-on option as received, plus a local prefix that holds the modifier chosen
 * for it. The getters for the second-language name and next move turn null into an empty string,
 * so callers can join them into labels without checks. The other getters return the raw value,
 * which can be null.
 */
package model;

import com.google.gson.annotations.SerializedName;

public class Addon_data implements Cloneable {

    @SerializedName("id")
    private String id;

    @SerializedName("name")
    private String name;

    @SerializedName("second_language_name")
    private String second_language_name;

    @SerializedName("price")
    private String price;

    @SerializedName("type")
    private String type;

    @SerializedName("next_move")
    private String next_move;

    @SerializedName("item_addon_cat")
    private String item_addon_cat;

    /**
     * Starts empty and is set by code; Toppingsadapter puts it in front of the option's name.
     */
    private String prefix = "";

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

    public String getType() {
        return type;
    }

    public String getNext_move() {
        return next_move == null ? "" : next_move;
    }

    public String getItem_addon_cat() {
        return item_addon_cat;
    }

    public String getPrefix() {
        return prefix;
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    /**
     * A shallow copy; because every field is a String, calling setPrefix on a clone leaves the
     * original's prefix unchanged.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
