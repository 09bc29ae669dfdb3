/*
 * Gson reads one boolean, subscription, which stays false when the key is absent.
 */
package model;

import com.google.gson.annotations.SerializedName;

public class GDPRPromotionDetails {

    @SerializedName("subscription")
    private boolean subscription;

    public boolean isSubscription() {
        return subscription;
    }
}
