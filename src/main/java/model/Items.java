/*
 * Menu item parsed by Gson. It adds an id, descriptions, price, offer, add-on category, coupon and
 * online flags to the name, order-type and day fields inherited from MenuEntry, and Gson fills
 * those superclass fields from the same JSON object. Four extra category and subcategory strings
 * have setters, so other code can attach them after parsing.
 */
package model;

import com.google.gson.annotations.SerializedName;

public class Items extends MenuEntry {

    @SerializedName("id")
    private String id;

    @SerializedName("description")
    private String description;

    @SerializedName("second_language_description")
    private String second_language_description;

    /**
     * price and offer stay as the strings received; nothing in this class parses them as numbers.
     */
    @SerializedName("price")
    private String price;

    @SerializedName("offer")
    private String offer;

    @SerializedName("item_addon_cat")
    private String item_addon_cat;

    @SerializedName("coupon_allowed")
    private String coupon_allowed;

    @SerializedName("show_online")
    private String show_online;

    /**
     * These four fields carry no annotation, so Gson fills them only from keys spelled exactly
     * like the field names; otherwise they stay null until a setter runs.
     */
    private String catgory_delivery;

    private String category_collection;

    private String subcat_delivery;

    private String subcat_collection;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * Returns "" for a missing description, as does the second-language getter below; the other
     * getters here can return null.
     */
    public String getDescription() {
        return description == null ? "" : description;
    }

    public String getSecond_language_description() {
        return second_language_description == null ? "" : second_language_description;
    }

    public String getPrice() {
        return price;
    }

    public String getOffer() {
        return offer;
    }

    public String getItem_addon_cat() {
        return item_addon_cat;
    }

    public String getCoupon_allowed() {
        return coupon_allowed;
    }

    public String getShow_online() {
        return show_online;
    }

    public String getCatgory_delivery() {
        return catgory_delivery;
    }

    public void setCatgory_delivery(String catgory_delivery) {
        this.catgory_delivery = catgory_delivery;
    }

    public String getCategory_collection() {
        return category_collection;
    }

    public void setCategory_collection(String category_collection) {
        this.category_collection = category_collection;
    }

    public String getSubcat_delivery() {
        return subcat_delivery;
    }

    public void setSubcat_delivery(String subcat_delivery) {
        this.subcat_delivery = subcat_delivery;
    }

    public String getSubcat_collection() {
        return subcat_collection;
    }

    public void setSubcat_collection(String subcat_collection) {
        this.subcat_collection = subcat_collection;
    }
}
