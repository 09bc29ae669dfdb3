/*
 * Gson-mapped record for one postcode entry, with a getter and setter per field. Every value,
 * including charge, free_delivery_above and minimum_order, is held as a String, so any arithmetic
 * needs parsing by the caller.
 */
package model;

import com.google.gson.annotations.SerializedName;

public class Postcodedata {
    @SerializedName("post_code")
    private String postcode;

    @SerializedName("charge")
    private String charge;

    @SerializedName("free_delivery_above")
    private String free_delivery_above;

    @SerializedName("minimum_order")
    private String minimum_order;

    /**
     * The JSON key is the capitalized "Include" and must match exactly, since Gson compares names
     * case-sensitively; the Java field keeps the same capital while the accessors are getInclude
     * and setInclude.
     */
    @SerializedName("Include")
    private String Include;

    public String getPostcode() {
        return postcode;
    }

    public void setPostcode(String postcode) {
        this.postcode = postcode;
    }

    public String getCharge() {
        return charge;
    }

    public void setCharge(String charge) {
        this.charge = charge;
    }

    public String getFree_delivery_above() {
        return free_delivery_above;
    }

    public void setFree_delivery_above(String free_delivery_above) {
        this.free_delivery_above = free_delivery_above;
    }

    public String getMinimum_order() {
        return minimum_order;
    }

    public void setMinimum_order(String minimum_order) {
        this.minimum_order = minimum_order;
    }

    public String getInclude() {
        return Include;
    }

    public void setInclude(String include) {
        Include = include;
    }
}
