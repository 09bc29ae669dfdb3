/*
 * Gson-mapped detail of one order, reached through ViewOrderResponse's "data" key. Identifying and
 * status fields are Strings, while each entry from sub_total to carry_bag is decoded into its own
 * Subtotal object, the customer block into CustomerData and the "item" array into a list of
 * ViewOrderItem. Any key absent from the JSON leaves its field null, so callers must null-check
 * before reading nested values.
 */
package model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ViewOrderDetails {

    /**
     * The order number, time and delivery_time are all text, so no numeric or date parsing happens
     * during decoding.
     */
    @SerializedName("order_no")
    private String orderNumber;

    @SerializedName("time")
    private String orderTime;

    /**
     * online_offline, portal, payment, type and status are free-form Strings; this class imposes
     * no fixed set of values on them.
     */
    @SerializedName("online_offline")
    private String online_offline;

    @SerializedName("portal")
    private String portal;

    @SerializedName("payment")
    private String payment;

    @SerializedName("comments")
    private String comments;

    @SerializedName("type")
    private String type;

    @SerializedName("currency")
    private String currency;

    @SerializedName("status")
    private String status;

    @SerializedName("delivery_time")
    private String delivery_time;

    /**
     * Each of these keys decodes to a separate Subtotal instance; an order whose JSON lacks, for
     * example, a coupon key leaves coupon null rather than holding an empty Subtotal.
     */
    @SerializedName("sub_total")
    private Subtotal sub_total;

    @SerializedName("delivery_charge")
    private Subtotal delivery_charge;

    @SerializedName("total")
    private Subtotal total;

    @SerializedName("coupon")
    private Subtotal coupon;

    @SerializedName("online_discount")
    private Subtotal online_discount;

    @SerializedName("surcharge")
    private Subtotal surcharge;

    @SerializedName("vat")
    private Subtotal vat;

    private Subtotal admin_fee;

    @SerializedName("collection_discount")
    private Subtotal collection_discount;

    @SerializedName("points")
    private Subtotal points;

    @SerializedName("carry_bag")
    private Subtotal carry_bag;

    /**
     * The JSON "customer" object maps to customerData; because the annotation supplies the key,
     * the field can be renamed without affecting decoding, but the annotation string must keep
     * matching the key.
     */
    @SerializedName("customer")
    private CustomerData customerData;

    /**
     * The singular "item" key holds an array decoded into an ArrayList of ViewOrderItem, which is
     * empty for an empty array and null when the key is absent.
     */
    @SerializedName("item")
    private ArrayList<ViewOrderItem> viewOrderItems;

    /**
     * Like every accessor here, this returns and stores references directly, so any change made
     * through a returned object or list shows up in this order.
     */
    public Subtotal getAdmin_fee() {
        return admin_fee;
    }

    public void setAdmin_fee(Subtotal admin_fee) {
        this.admin_fee = admin_fee;
    }

    public String getOrderTime() {
        return orderTime;
    }

    public void setOrderTime(String orderTime) {
        this.orderTime = orderTime;
    }

    public String getOrderNumber() {
        return orderNumber;
    }

    public void setOrderNumber(String orderNumber) {
        this.orderNumber = orderNumber;
    }

    public String getOnline_offline() {
        return online_offline;
    }

    public void setOnline_offline(String online_offline) {
        this.online_offline = online_offline;
    }

    public String getPortal() {
        return portal;
    }

    public void setPortal(String portal) {
        this.portal = portal;
    }

    public String getPayment() {
        return payment;
    }

    public void setPayment(String payment) {
        this.payment = payment;
    }

    public String getComments() {
        return comments;
    }

    public void setComments(String comments) {
        this.comments = comments;
    }

    public ArrayList<ViewOrderItem> getViewOrderItems() {
        return viewOrderItems;
    }

    public void setViewOrderItems(ArrayList<ViewOrderItem> viewOrderItems) {
        this.viewOrderItems = viewOrderItems;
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

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getDelivery_time() {
        return delivery_time;
    }

    public void setDelivery_time(String delivery_time) {
        this.delivery_time = delivery_time;
    }

    public Subtotal getSub_total() {
        return sub_total;
    }

    public void setSub_total(Subtotal sub_total) {
        this.sub_total = sub_total;
    }

    public Subtotal getDelivery_charge() {
        return delivery_charge;
    }

    public void setDelivery_charge(Subtotal delivery_charge) {
        this.delivery_charge = delivery_charge;
    }

    public Subtotal getTotal() {
        return total;
    }

    public void setTotal(Subtotal total) {
        this.total = total;
    }

    public Subtotal getCoupon() {
        return coupon;
    }

    public void setCoupon(Subtotal coupon) {
        this.coupon = coupon;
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

    public Subtotal getCollection_discount() {
        return collection_discount;
    }

    public void setCollection_discount(Subtotal collection_discount) {
        this.collection_discount = collection_discount;
    }

    public Subtotal getPoints() {
        return points;
    }

    public void setPoints(Subtotal points) {
        this.points = points;
    }

    public Subtotal getCarry_bag() {
        return carry_bag;
    }

    public void setCarry_bag(Subtotal carry_bag) {
        this.carry_bag = carry_bag;
    }

    public CustomerData getCustomerData() {
        return customerData;
    }

    public void setCustomerData(CustomerData customerData) {
        this.customerData = customerData;
    }
}
