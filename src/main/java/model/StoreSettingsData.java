/*
 * Gson-mapped nested settings with logo_url, banner_url and web_view strings, read-only and null
 * when absent; StoreData holds it under setting.
 */
package model;

import com.google.gson.annotations.SerializedName;

public class StoreSettingsData {

    @SerializedName("logo_url")
    private String logo_url;

    @SerializedName("banner_url")
    private String banner_url;

    @SerializedName("web_view")
    private String web_view;

    public String getLogo_url() {
        return logo_url;
    }

    public String getBanner_url() {
        return banner_url;
    }

    public String getWeb_view() {
        return web_view;
    }
}
