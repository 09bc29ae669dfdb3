/*
 * Gson-mapped page of notifications: a total count as text, the next page's URL and a list of
 * PushNotificationModel entries.
 */
package model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class Pushnotificationresponse {

    @SerializedName("total")
    private String total;

    /**
     * null when the key is absent, as is the notifications list.
     */
    @SerializedName("next_page_url")
    private String next_page_url;

    @SerializedName("notifications")
    private ArrayList<PushNotificationModel> notifications;

    public String getTotal() {
        return total;
    }

    public String getNext_page_url() {
        return next_page_url;
    }

    public ArrayList<PushNotificationModel> getNotifications() {
        return notifications;
    }
}
