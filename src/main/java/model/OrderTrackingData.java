/*
 * Wraps one order record under "data", reusing the order history type. The accessors are named to
 * match that type.
 */
package model;

import com.google.gson.annotations.SerializedName;

public class OrderTrackingData {

    @SerializedName("data")
    private OrderHistoryData data;

    public OrderHistoryData getOrderHistoryData() {
        return data;
    }

    public void setOrderHistoryData(OrderHistoryData data) {
        this.data = data;
    }
}
