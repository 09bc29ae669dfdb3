/*
 * Gson-mapped pair of image URLs, the app logo and the launch image, stored as Strings that stay
 * null when the response omits them.
 */
package model;

import com.google.gson.annotations.SerializedName;

public class StoreImage {
    /**
     * The field names mirror the JSON keys exactly, so these annotations only restate Gson's
     * default mapping.
     */
    @SerializedName("app_logo_image_url")
    private String app_logo_image_url;

    @SerializedName("app_launch_image_url")
    private String app_launch_image_url;

    public String getApp_logo_image_url() {
        return app_logo_image_url;
    }

    public void setApp_logo_image_url(String app_logo_image_url) {
        this.app_logo_image_url = app_logo_image_url;
    }

    public String getApp_launch_image_url() {
        return app_launch_image_url;
    }

    public void setApp_launch_image_url(String app_launch_image_url) {
        this.app_launch_image_url = app_launch_image_url;
    }
}
