/*
 * Plain mutable holder, not a Gson type: every field has a getter and a setter and keeps its Java
 * default (0, 0.0 or null) until set.
 */
package model;

// A row of the local cart (SQLite SelectedItems).
public class LocalCartItem {

    /**
     * int row id, kept apart from item_id, which is a String.
     */
    private int id;

    private String item_id;

    private String itemName;

    private int quantity;

    private String coupon;

    /**
     * addOnIds and addOnData are each a single string, so any list they carry is encoded and
     * decoded by the code that writes and reads them.
     */
    private String addOnIds;

    private String addOnData;

    /**
     * itemPrice is a double and quantity an int; no total is stored or computed in this class, so
     * a line of 2 at 3.5 is worked out elsewhere as 7.0.
     */
    private double itemPrice;

    private String resource_id;

    private String reorderId;

    private String offer;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getItem_id() {
        return item_id;
    }

    public void setItem_id(String item_id) {
        this.item_id = item_id;
    }

    public String getItemName() {
        return itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public String getCoupon() {
        return coupon;
    }

    public void setCoupon(String coupon) {
        this.coupon = coupon;
    }

    public String getAddOnIds() {
        return addOnIds;
    }

    public void setAddOnIds(String addOnIds) {
        this.addOnIds = addOnIds;
    }

    public String getAddOnData() {
        return addOnData;
    }

    public void setAddOnData(String addOnData) {
        this.addOnData = addOnData;
    }

    public double getItemPrice() {
        return itemPrice;
    }

    public void setItemPrice(double itemPrice) {
        this.itemPrice = itemPrice;
    }

    public String getResource_id() {
        return resource_id;
    }

    public void setResource_id(String resource_id) {
        this.resource_id = resource_id;
    }

    public String getReorderId() {
        return reorderId;
    }

    public void setReorderId(String reorderId) {
        this.reorderId = reorderId;
    }

    public String getOffer() {
        return offer;
    }

    public void setOffer(String offer) {
        this.offer = offer;
    }
}
