/*
 * Unwraps a JSON response whose single "data" object holds consent lookup details. The field is
 * null if the key is absent.
 */
package model;

import com.google.gson.annotations.SerializedName;

public class GDPRConsentLookupData {

    @SerializedName("data")
    private GDPRConsentLookupDetails data;

    public GDPRConsentLookupDetails getData() {
        return data;
    }

    public void setData(GDPRConsentLookupDetails data) {
        this.data = data;
    }
}
