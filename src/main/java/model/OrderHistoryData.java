/*
 * Gson-mapped order summary holding identifiers, status, sending, total, payment, order number,
 * timing parts and a cancel reason, all as strings. Setters on id, status, sending, total, payment
 * and orderPlacedOn let code overwrite those values after parsing; the other fields are read-only.
 */
package model;

import com.google.gson.annotations.SerializedName;

public class OrderHistoryData {

    @SerializedName("id")
    private String id;

    @SerializedName("host")
    private String host;

    @SerializedName("status")
    private String status;

    @SerializedName("sending")
    private String sending;

    /**
     * total is a String, so any arithmetic on it needs parsing by the caller, and malformed text
     * fails there, not here.
     */
    @SerializedName("total")
    private String total;

    @SerializedName("payment")
    private String payment;

    /**
     * The JSON key is order_no while the field is orderNumber; renaming the field is harmless, but
     * changing the annotation breaks parsing of this value.
     */
    @SerializedName("order_no")
    private String orderNumber;

    @SerializedName("delivery_time")
    private String delivery_time;

    /**
     * The date arrives as separate year, month, day and time strings; nothing here joins or
     * validates them.
     */
    @SerializedName("year")
    private String year;

    @SerializedName("month")
    private String month;

    @SerializedName("day")
    private String day;

    @SerializedName("time")
    private String time;

    @SerializedName("wait")
    private String wait;

    @SerializedName("cancel_reason_message")
    private String cancel_reason_message;

    @SerializedName("orderPlacedOn")
    private String orderPlacedOn;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getHost() {
        return host;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getSending() {
        return sending;
    }

    public void setSending(String sending) {
        this.sending = sending;
    }

    public String getTotal() {
        return total;
    }

    public void setTotal(String total) {
        this.total = total;
    }

    public String getPayment() {
        return payment;
    }

    public void setPayment(String payment) {
        this.payment = payment;
    }

    public String getOrderNumber() {
        return orderNumber;
    }

    /**
     * delivery_time, cancel_reason_message and orderPlacedOn return "" instead of null; the other
     * getters can return null.
     */
    public String getDelivery_time() {
        return delivery_time == null ? "" : delivery_time;
    }

    public String getYear() {
        return year;
    }

    public String getMonth() {
        return month;
    }

    public String getDay() {
        return day;
    }

    public String getTime() {
        return time;
    }

    public String getWait() {
        return wait;
    }

    public String getCancel_reason_message() {
        return cancel_reason_message == null ? "" : cancel_reason_message;
    }

    public String getOrderPlacedOn() {
        return orderPlacedOn == null ? "" : orderPlacedOn;
    }

    public void setOrderPlacedOn(String orderPlacedOn) {
        this.orderPlacedOn = orderPlacedOn;
    }
}
