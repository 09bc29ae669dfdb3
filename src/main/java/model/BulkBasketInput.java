/*
 * Gson model of a request body that sends a basket's items in one go, together with an id, an
 * order type and an app name. Only id and items can be read back; order type and app name leave
 * only through serialization. items stays null until setItems is called.
 */
package model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class BulkBasketInput {

    @SerializedName("id")
    private long id;

    @SerializedName("orderType")
    private String orderType;

    @SerializedName("appName")
    private String appName;

    @SerializedName("items")
    private ArrayList<BulkBasketItemInput> items;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setOrderType(String orderType) {
        this.orderType = orderType;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public ArrayList<BulkBasketItemInput> getItems() {
        return items;
    }

    public void setItems(ArrayList<BulkBasketItemInput> items) {
        this.items = items;
    }
}
