/*
 * Describes one cart line as Gson reads it: an id, names, prices and quantity kept as strings, a
 * coupon marker, an offer string, its add-ons and a free flag. The two name getters return an
 * empty string in place of null. Every other getter returns its field as stored.
 */
package model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class BasketItem {

    @SerializedName("id")
    private String id;

    @SerializedName("coupon_allowed")
    private String coupon_allowed;

    @SerializedName("name")
    private String name;

    @SerializedName("second_language_name")
    private String second_language_name;

    /**
     * Price, quantity and menu price arrive as strings, so any arithmetic needs parsing first, and
     * parsing can fail on non-numeric text.
     */
    @SerializedName("price")
    private String price;

    @SerializedName("addons")
    private ArrayList<Basketaddon> basketaddons;

    @SerializedName("quantity")
    private String quantity;

    /**
     * This flag is primitive, so it reads false when the JSON omits the key.
     */
    @SerializedName("free")
    private boolean free;

    @SerializedName("menu_price")
    private String menu_price;

    @SerializedName("offer")
    private String offer;

    public String getOffer() {
        return offer;
    }

    public void setOffer(String offer) {
        this.offer = offer;
    }

    /**
     * Returns "" for null without storing it, so the field itself stays null.
     */
    public String getSecond_language_name() {
        if(second_language_name == null){
            return "";
        } else {
            return second_language_name;

        }
    }

    public void setSecond_language_name(String second_language_name) {
        this.second_language_name = second_language_name;
    }

    public String getId() {
        return id;
    }
    public void setId(String id) {
        this.id = id;
    }
    public String getCoupon_allowed() {
        return coupon_allowed;
    }

    public void setCoupon_allowed(String coupon_allowed) {
        this.coupon_allowed = coupon_allowed;
    }

    public ArrayList<Basketaddon> getBasketaddons() {
        return basketaddons;
    }

    public void setBasketaddons(ArrayList<Basketaddon> basketaddons) {
        this.basketaddons = basketaddons;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    /**
     * Follows the same null-to-empty rule as the second-language name. An empty name from the JSON
     * is returned unchanged.
     */
    public String getName() {
        if (name == null){
            return "";
        }
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getQuantity() {
        return quantity;
    }

    public void setQuantity(String quantity) {
        this.quantity = quantity;
    }

    public boolean getFree() {
        return free;
    }

    public void setFree(boolean free) {
        this.free = free;
    }

    public String getMenu_price() {
        return menu_price;
    }

    public void setMenu_price(String menu_price) {
        this.menu_price = menu_price;
    }

}
