package model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class Categorymenu {

    @SerializedName("id")
    private String id;

    @SerializedName("name")
    private String name;

    @SerializedName("second_language_name")
    private String second_language_name;

    @SerializedName("delivery")
    private String delivery;

    @SerializedName("collection")
    private String collection;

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

    @SerializedName("subcat")
    private ArrayList<Subcategorydata> subcat;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getSecond_language_name() {
        return second_language_name == null ? "" : second_language_name;
    }

    public String getDelivery() {
        return delivery;
    }

    public String getCollection() {
        return collection;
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

    public ArrayList<Subcategorydata> getSubcat() {
        return subcat;
    }
}
