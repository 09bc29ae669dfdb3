/*
 * Carries string settings read from JSON under snake_case keys. Four getters substitute a fixed
 * hex default when the value is null or empty, and store that default back. The other three
 * getters return the raw value, which may be null.
 */
package model;

import com.google.gson.annotations.SerializedName;

public class AppConfig {

    @SerializedName("theme_color")
    private String theme_color;

    @SerializedName("theme_text_color")
    private String theme_text_color;

    @SerializedName("nav_bar_color")
    private String nav_bar_color;

    @SerializedName("nav_item_color")
    private String nav_item_color;

    @SerializedName("splashscreen")
    private String splashscreen;

    @SerializedName("mobile_home_content")
    private String mobile_home_content;

    @SerializedName("native_app")
    private String native_app;

    /**
     * The getter writes the default into the field on first read. For example, a JSON value of ""
     * becomes "#D82927", and later calls return that without checking again.
     */
    public String getTheme_color() {
        if(theme_color == null || theme_color.isEmpty()){
            theme_color = "#D82927";

        }
        return theme_color;
    }

    public void setTheme_color(String theme_color) {
        this.theme_color = theme_color;
    }

    /**
     * Uses the same fallback as the theme color, with its own default. A setter call with null or
     * "" is undone on the next read.
     */
    public String getTheme_text_color() {
        if(theme_text_color == null || theme_text_color.isEmpty()){
            theme_text_color = "#FFFFFF";

        }
        return theme_text_color;
    }

    public void setTheme_text_color(String theme_text_color) {
        this.theme_text_color = theme_text_color;
    }

    public String getNav_bar_color() {
        if(nav_bar_color == null || nav_bar_color.isEmpty()){
            nav_bar_color = "#D82927";

        }
        return nav_bar_color;
    }

    public void setNav_bar_color(String nav_bar_color) {
        this.nav_bar_color = nav_bar_color;
    }

    public String getNav_item_color() {
        if(nav_item_color == null || nav_item_color.isEmpty()){
            nav_item_color = "#FFFFFF";

        }
        return nav_item_color;
    }

    public void setNav_item_color(String nav_item_color) {
        this.nav_item_color = nav_item_color;
    }

    /**
     * This getter and the two below have no fallback, so a missing key yields null.
     */
    public String getSplashscreen() {
        return splashscreen;
    }

    public void setSplashscreen(String splashscreen) {
        this.splashscreen = splashscreen;
    }

    public String getMobile_home_content() {
        return mobile_home_content;
    }

    public void setMobile_home_content(String mobile_home_content) {
        this.mobile_home_content = mobile_home_content;
    }

    public String getNative_app() {
        return native_app;
    }

    public void setNative_app(String native_app) {
        this.native_app = native_app;
    }
}
