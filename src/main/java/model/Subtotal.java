/*
 * Read-only label and value strings parsed by Gson; value stays text, not a number.
 */
package model;

import com.google.gson.annotations.SerializedName;

public class Subtotal {

    @SerializedName("label")
    private String label;

    @SerializedName("value")
    private String value;

    public String getLabel() {
        return label;
    }

    public String getValue() {
        return value;
    }
}
