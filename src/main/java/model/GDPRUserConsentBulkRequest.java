/*
 * Builds a JSON body recording one consent action for a customer across several stores and
 * policies at once. The constructor takes the caller's values, fills the platform id from
 * AppConstants and a device string from Utility, and sets type to "CUSTOM". consent_by starts as
 * "CUSTOMER". With no setters, nothing changes after construction.
 */
package model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import utilities.AppConstants;
import utilities.Utility;

public class GDPRUserConsentBulkRequest {

    @SerializedName("consent_by")
    private String consent_by ="CUSTOMER";

    @SerializedName("customer_id")
    private String customer_id;

    /**
     * Unlike the single-consent request, store and policy ids are lists of integers here, so they
     * serialize as JSON arrays.
     */
    @SerializedName("store_id")
    private ArrayList<Integer> store_id;

    @SerializedName("action")
    private String action;

    @SerializedName("product_id")
    private int product_id;

    @SerializedName("policy_id")
    private ArrayList<Integer> policy_id;

    @SerializedName("platform_id")
    private int platform_id;

    @SerializedName("device")
    private String device;

    @SerializedName("type")
    private String type;

    public GDPRUserConsentBulkRequest(String customer_id, ArrayList<Integer> store_id, String action, int product_id, ArrayList<Integer> policy_id) {
        this.customer_id = customer_id;
        this.store_id = store_id;
        this.action = action;
        this.product_id = product_id;
        this.policy_id = policy_id;
        this.platform_id = AppConstants.GDPR_PLATFORM_ID;
        // The device string is read at construction, so it reflects the moment the request is
        // built.
        this.device = Utility.getDeviceInfo().toString();
        this.type = "CUSTOM";
    }

    public String getConsent_by() {
        return consent_by;
    }

    public String getCustomer_id() {
        return customer_id;
    }

    public ArrayList<Integer> getStore_id() {
        return store_id;
    }

    public String getAction() {
        return action;
    }

    public int getProduct_id() {
        return product_id;
    }

    public ArrayList<Integer> getPolicy_id() {
        return policy_id;
    }

    public int getPlatform_id() {
        return platform_id;
    }

    public String getDevice() {
        return device;
    }

    public String getType() {
        return type;
    }
}
