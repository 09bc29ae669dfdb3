/*
 * Wraps a single promotion details object under "data". The field stays null when the key is
 * missing.
 */
package model;

import com.google.gson.annotations.SerializedName;

public class GDPRPromotionData {

    @SerializedName("data")
    private GDPRPromotionDetails data;

    public GDPRPromotionDetails getData() {
        return data;
    }

    public void setData(GDPRPromotionDetails data) {
        this.data = data;
    }
}
