/*
 * Gson-mapped store entry with an id, name, postcode, creation time, logo address and subscription
 * flag, all read-only, plus one boolean held only locally.
 */
package model;

import com.google.gson.annotations.SerializedName;

public class GDPRSubscriptionsStoreDetails {

    @SerializedName("id")
    private int id;

    @SerializedName("name")
    private String name;

    @SerializedName("postcode")
    private String postcode;

    @SerializedName("created_at")
    private String created_at;

    @SerializedName("logo_url")
    private String logo_url;

    @SerializedName("subscription")
    private boolean subscription;

    /**
     * Marked transient, so Gson neither reads nor writes it: after parsing it is false, and only
     * setCheckBoxChecked changes it, apart from the server's subscription value.
     */
    private transient boolean checkBoxChecked;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPostcode() {
        return postcode;
    }

    public String getCreated_at() {
        return created_at;
    }

    public String getLogo_url() {
        return logo_url;
    }

    public boolean isSubscription() {
        return subscription;
    }

    public boolean isCheckBoxChecked() {
        return checkBoxChecked;
    }

    public void setCheckBoxChecked(boolean checkBoxChecked) {
        this.checkBoxChecked = checkBoxChecked;
    }
}
