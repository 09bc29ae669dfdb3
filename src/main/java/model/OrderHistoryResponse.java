/*
 * Holds the order list from the JSON "data" array, exposed as order history data. A missing key
 * leaves it null rather than an empty list.
 */
package model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class OrderHistoryResponse {

    @SerializedName("data")
    private ArrayList<OrderHistoryData> orderHistoryData;

    public ArrayList<OrderHistoryData> getOrderHistoryData() {
        return orderHistoryData;
    }

    public void setOrderHistoryData(ArrayList<OrderHistoryData> orderHistoryData) {
        this.orderHistoryData = orderHistoryData;
    }
}
