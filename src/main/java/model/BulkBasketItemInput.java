/*
 * Describes one basket entry as a JSON object: a product id, a cart-item id, a quantity, the
 * chosen add-ons, a table id and a reorder item id, each with a plain getter and setter.
 */
package model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class BulkBasketItemInput {

    /**
     * The numeric fields are primitives, so unset ones default to 0. Gson writes that 0 rather
     * than leaving the key out.
     */
    @SerializedName("id")
    private long id;

    @SerializedName("cartItemId")
    private long cartItemId;

    @SerializedName("quantity")
    private int quantity;

    /**
     * Under Gson's default settings a null list is left out of the output, unlike the zeros above.
     */
    @SerializedName("addons")
    private ArrayList<AddOnSelection> addons;

    @SerializedName("tableUniqueId")
    private int tableUniqueId;

    @SerializedName("reOrderItemId")
    private long reOrderItemId;


    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getCartItemId() {
        return cartItemId;
    }

    public void setCartItemId(long cartItemId) {
        this.cartItemId = cartItemId;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public ArrayList<AddOnSelection> getAddons() {
        return addons;
    }

    public void setAddons(ArrayList<AddOnSelection> addons) {
        this.addons = addons;
    }
    public int getTableUniqueId() {
        return tableUniqueId;
    }

    public void setTableUniqueId(int tableUniqueId) {
        this.tableUniqueId = tableUniqueId;
    }

    public long getReOrderItemId() {
        return reOrderItemId;
    }

    public void setReOrderItemId(long reOrderItemId) {
        this.reOrderItemId = reOrderItemId;
    }
}
