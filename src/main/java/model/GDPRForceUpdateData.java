/*
 * Wraps a single details object under the JSON key "data". The field stays null when the key is
 * missing.
 */
package model;

import com.google.gson.annotations.SerializedName;

public class GDPRForceUpdateData {

    @SerializedName("data")
    private GDPRForceUpdateDetails data;

    public GDPRForceUpdateDetails getData() {
        return data;
    }

    public void setData(GDPRForceUpdateDetails data) {
        this.data = data;
    }
}
