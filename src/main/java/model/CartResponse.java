/*
 * Holds a priced cart as returned in JSON: the item lines, money rows such as subtotal, discounts,
 * charges, fees, VAT and total, plus type, currency, messages, comments and two offer flags. Every
 * money row shares the Subtotal type, so code reads them all the same way. Gson fills fields from
 * their keys. Any key the JSON omits leaves an object or list field null and a boolean false.
 */
package model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class CartResponse {
    /**
     * Each Subtotal field is independent and may be null when the response has no such row, so
     * callers need a null check before reading one.
     */
    @SerializedName("online_discount")
    private Subtotal online_discount;

    @SerializedName("coupon")
    private Subtotal coupon;

    @SerializedName("collection_discount")
    private Subtotal collection_discount;

    @SerializedName("delivery_charge")
    private Subtotal delivery_charge;

    @SerializedName("sub_total")
    private Subtotal sub_total;

    @SerializedName("surcharge")
    private Subtotal surcharge;

    /**
     * This key is separate from delivery_charge. Both map to Subtotal and are read and set through
     * distinct accessors.
     */
    @SerializedName("delivery")
    private Subtotal delivery;

    @SerializedName("admin_fee")
    private Subtotal admin_fee;

    @SerializedName("carry_bag")
    private Subtotal carry_bag;


    @SerializedName("vat")
    private Subtotal vat;

    @SerializedName("total")
    private Subtotal total;

    /**
     * Cart lines live under the singular JSON key "item". The list is null, not empty, if the key
     * is absent.
     */
    @SerializedName("item")
    private ArrayList<BasketItem> basketItems;

    /**
     * Type and currency are free strings with no check here.
     */
    @SerializedName("type")
    private String type;

    @SerializedName("currency")
    private String currency;

    /**
     * Warnings and errors are kept in separate string lists, and either may be null or empty.
     */
    @SerializedName("warnings")
    private ArrayList<String> warnings;

    /**
     * The free gift is a single string rather than a cart line.
     */
    @SerializedName("free_gift")
    private String free_gift;

    @SerializedName("errors")
    private ArrayList<String> errors;

    @SerializedName("comments")
    private String comments;

    /**
     * The two offer flags are primitives, so an omitted key reads as false. Nothing here stops
     * both from being true.
     */
    @SerializedName("buy_one_get_one_free")
    private boolean buy_one_get_one_free;

    @SerializedName("buy_one_get_one_half")
    private boolean buy_one_get_one_half;



    /**
     * The accessors below return and replace fields by reference, with no copies, so edits to a
     * returned list change this response.
     */
    public Subtotal getAdmin_fee() {
        return admin_fee;
    }

    public void setAdmin_fee(Subtotal admin_fee) {
        this.admin_fee = admin_fee;
    }


    public Subtotal getCarry_bag() {
        return carry_bag;
    }

    public void setCarry_bag(Subtotal carry_bag) {
        this.carry_bag = carry_bag;
    }

    public ArrayList<String> getErrors() {
        return errors;
    }

    public void setErrors(ArrayList<String> errors) {
        this.errors = errors;
    }

    public Subtotal getDelivery() {
        return delivery;
    }

    public void setDelivery(Subtotal delivery) {
        this.delivery = delivery;
    }


    public Subtotal getCoupon() {
        return coupon;
    }

    public void setCoupon(Subtotal coupon) {
        this.coupon = coupon;
    }

    public Subtotal getCollection_discount() {
        return collection_discount;
    }

    public void setCollection_discount(Subtotal collection_discount) {
        this.collection_discount = collection_discount;
    }


    public Subtotal getDelivery_charge() {
        return delivery_charge;
    }

    public void setDelivery_charge(Subtotal delivery_charge) {
        this.delivery_charge = delivery_charge;
    }


    public Subtotal getSub_total() {
        return sub_total;
    }

    public void setSub_total(Subtotal sub_total) {
        this.sub_total = sub_total;
    }


    public Subtotal getOnline_discount() {
        return online_discount;
    }

    public void setOnline_discount(Subtotal online_discount) {
        this.online_discount = online_discount;
    }


    public Subtotal getSurcharge() {
        return surcharge;
    }

    public void setSurcharge(Subtotal surcharge) {
        this.surcharge = surcharge;
    }

    public Subtotal getVat() {
        return vat;
    }

    public void setVat(Subtotal vat) {
        this.vat = vat;
    }

    public Subtotal getTotal() {
        return total;
    }

    public void setTotal(Subtotal total) {
        this.total = total;
    }


    public ArrayList<BasketItem> getBasketItems() {
        return basketItems;
    }

    public void setBasketItems(ArrayList<BasketItem> basketItems) {
        this.basketItems = basketItems;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public ArrayList<String> getWarnings() {
        return warnings;
    }

    public void setWarnings(ArrayList<String> warnings) {
        this.warnings = warnings;
    }

    public String getFree_gift() {
        return free_gift;
    }

    public void setFree_gift(String free_gift) {
        this.free_gift = free_gift;
    }

    public String getComments() {
        return comments;
    }

    public void setComments(String comments) {
        this.comments = comments;
    }

    public boolean isBuy_one_get_one_free() {
        return buy_one_get_one_free;
    }

    public void setBuy_one_get_one_free(boolean buy_one_get_one_free) {
        this.buy_one_get_one_free = buy_one_get_one_free;
    }

    public boolean isBuy_one_get_one_half() {
        return buy_one_get_one_half;
    }

    public void setBuy_one_get_one_half(boolean buy_one_get_one_half) {
        this.buy_one_get_one_half = buy_one_get_one_half;
    }

}
