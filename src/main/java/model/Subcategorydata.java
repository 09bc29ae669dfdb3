package model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class Subcategorydata implements Cloneable {

    @SerializedName("name")
    private String name;

    @SerializedName("second_language_name")
    private String second_language_name;

    @SerializedName("description")
    private String description;

    @SerializedName("second_language_description")
    private String second_language_description;

    @SerializedName("delivery")
    private String delivery;

    @SerializedName("collection")
    private String collection;

    @SerializedName("show_online")
    private String show_online;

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

    @SerializedName("items")
    private ArrayList<Items> items;

    public String getName() {
        return name;
    }

    public String getSecond_language_name() {
        return second_language_name == null ? "" : second_language_name;
    }

    public String getDescription() {
        return description == null ? "" : description;
    }

    public String getSecond_language_description() {
        return second_language_description == null ? "" : second_language_description;
    }

    public String getDelivery() {
        return delivery;
    }

    public String getCollection() {
        return collection;
    }

    public String getShow_online() {
        return show_online;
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

    public ArrayList<Items> getItems() {
        return items;
    }

    public void setItems(ArrayList<Items> items) {
        this.items = items;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
