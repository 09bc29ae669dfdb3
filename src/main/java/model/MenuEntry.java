/*
 * Items and Subcategorydata extend this class, and Gson fills these inherited fields from the same
 * JSON object as the subclass's own fields.
 */
package model;

import com.google.gson.annotations.SerializedName;

/**
 * What a menu category, section and item share: the name, and the order types and days it is offered ("0"/"1").
 */
public class MenuEntry {

    /**
     * name is returned as stored and may be null, while getSecond_language_name maps null to "".
     */
    @SerializedName("name")
    private String name;

    @SerializedName("second_language_name")
    private String second_language_name;

    /**
     * Only delivery and collection have setters, so they are the only fields here that can change
     * after parsing; the seven day strings and both names are read-only.
     */
    @SerializedName("delivery")
    private String delivery;

    @SerializedName("collection")
    private String collection;

    /**
     * A missing day key leaves the field null rather than "0", so "1".equals(getSunday()) is the
     * form that yields false for both "0" and null.
     */
    @SerializedName("sunday")
    private String sunday;

    @SerializedName("monday")
    private String monday;

    @SerializedName("tuesday")
    private String tuesday;

    @SerializedName("wednesday")
    private String wednesday;

    @SerializedName("thursday")
    private String thursday;

    @SerializedName("friday")
    private String friday;

    @SerializedName("saturday")
    private String saturday;

    public String getName() {
        return name;
    }

    public String getSecond_language_name() {
        return second_language_name == null ? "" : second_language_name;
    }

    public String getDelivery() {
        return delivery;
    }

    public void setDelivery(String delivery) {
        this.delivery = delivery;
    }

    public String getCollection() {
        return collection;
    }

    public void setCollection(String collection) {
        this.collection = collection;
    }

    public String getSunday() {
        return sunday;
    }

    public String getMonday() {
        return monday;
    }

    public String getTuesday() {
        return tuesday;
    }

    public String getWednesday() {
        return wednesday;
    }

    public String getThursday() {
        return thursday;
    }

    public String getFriday() {
        return friday;
    }

    public String getSaturday() {
        return saturday;
    }
}
