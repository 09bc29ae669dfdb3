/*
 * Bundles a consent id, an email and a type with a device string into one JSON object. There are
 * no setters, so every value is fixed at construction.
 */
package model;

import com.google.gson.annotations.SerializedName;

import utilities.Utility;

public class GDPRExportCSV {

    @SerializedName("user_consent_id")
    private String user_consent_id;

    @SerializedName("type")
    private String type;

    @SerializedName("email")
    private String email;

    @SerializedName("device")
    private String device;


    /**
     * Note the parameter order: email comes before type, unlike the field order.
     */
    public GDPRExportCSV(String user_consent_id, String email, String type) {
        this.user_consent_id = user_consent_id;
        this.type = type;
        this.email = email;
        // The device string is captured when the object is created, not when it is serialized.
        device = Utility.getDeviceInfo().toString();
    }

    public String getUser_consent_id() {
        return user_consent_id;
    }

    public String getType() {
        return type;
    }

    public String getEmail() {
        return email;
    }

    public String getDevice() {
        return device;
    }
}
