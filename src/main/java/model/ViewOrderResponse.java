/*
 * Envelope whose JSON "data" object Gson decodes into a single ViewOrderDetails, left null when
 * the key is absent.
 */
package model;

import com.google.gson.annotations.SerializedName;

public class ViewOrderResponse {
    @SerializedName("data")
    private ViewOrderDetails data;

    public ViewOrderDetails getData() {
        return data;
    }

    public void setData(ViewOrderDetails data) {
        this.data = data;
    }
}
