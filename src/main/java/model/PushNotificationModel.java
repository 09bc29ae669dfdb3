/*
 * Gson-mapped notification record with a getter and setter per field. Each JSON key (id, title,
 * host, message, app_name, created_at) is mapped onto a longer pushNotification-prefixed field,
 * and all six values, the id and timestamp included, stay plain Strings.
 */
package model;

import com.google.gson.annotations.SerializedName;

public class PushNotificationModel {

    /**
     * The id is kept as a String, so a numeric JSON id arrives as text and any comparison on it is
     * textual.
     */
    @SerializedName("id")
    private String pushNotificationId;

    @SerializedName("title")
    private String pushNotificationTitle;

    @SerializedName("host")
    private String pushNotificationHost;

    @SerializedName("message")
    private String pushNotificationMessage;

    @SerializedName("app_name")
    private String pushNotificationAppName;

    /**
     * created_at is stored unparsed; whatever format the server sends is exactly what
     * getPushNotificationDate returns, so any date handling is left to callers.
     */
    @SerializedName("created_at")
    private String pushNotificationDate;

    public String getPushNotificationId() {
        return pushNotificationId;
    }

    public void setPushNotificationId(String pushNotificationId) {
        this.pushNotificationId = pushNotificationId;
    }

    public String getPushNotificationTitle() {
        return pushNotificationTitle;
    }

    public void setPushNotificationTitle(String pushNotificationTitle) {
        this.pushNotificationTitle = pushNotificationTitle;
    }

    public String getPushNotificationHost() {
        return pushNotificationHost;
    }

    public void setPushNotificationHost(String pushNotificationHost) {
        this.pushNotificationHost = pushNotificationHost;
    }

    public String getPushNotificationMessage() {
        return pushNotificationMessage;
    }

    public void setPushNotificationMessage(String pushNotificationMessage) {
        this.pushNotificationMessage = pushNotificationMessage;
    }

    public String getPushNotificationAppName() {
        return pushNotificationAppName;
    }

    public void setPushNotificationAppName(String pushNotificationAppName) {
        this.pushNotificationAppName = pushNotificationAppName;
    }

    public String getPushNotificationDate() {
        return pushNotificationDate;
    }

    public void setPushNotificationDate(String pushNotificationDate) {
        this.pushNotificationDate = pushNotificationDate;
    }
}
