/*
 * Store profile parsed by Gson in one pass: contact and address text, payment and online flags,
 * order limits and times, coordinates, table-booking settings and display switches, all as
 * strings, plus nested status, images, app configuration, review categories, settings and opening
 * hours. No field has a setter, so an instance holds exactly what was parsed. Values that look
 * numeric stay text, so callers parse them and a bad value fails only at that point.
 */
package model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class StoreData {

    /**
     * id and host are plain strings; StoreList and OrderHistoryData carry keys of the same names.
     */
    @SerializedName("id")
    private String id;

    @SerializedName("host")
    private String host;

    @SerializedName("wait")
    private String wait;

    @SerializedName("name")
    private String name;

    @SerializedName("url")
    private String url;

    @SerializedName("email")
    private String email;

    @SerializedName("description")
    private String description;

    @SerializedName("number")
    private String number;

    @SerializedName("street")
    private String street;

    @SerializedName("city")
    private String city;

    @SerializedName("town")
    private String town;

    @SerializedName("booking_page")
    private String booking_page;

    @SerializedName("postcode")
    private String postcode;

    @SerializedName("gifttype")
    private String gifttype;

    @SerializedName("discount")
    private String discount;

    @SerializedName("merchant_id")
    private String merchant_id;

    /**
     * cash_payment and card_payment are separate string flags; nothing in this class ties them
     * together or requires either to be set.
     */
    @SerializedName("cash_payment")
    private String cash_payment;

    @SerializedName("card_payment")
    private String card_payment;

    /**
     * online, online_msg, online_closed_message and online_closed_till are independent strings;
     * only online_closed_message is turned from null into "", through its getter.
     */
    @SerializedName("online")
    private String online;

    @SerializedName("online_msg")
    private String online_msg;

    @SerializedName("online_closed_message")
    private String online_closed_message;

    @SerializedName("online_closed_till")
    private String online_closed_till;

    @SerializedName("phone")
    private String phone;

    /**
     * min_order and delivery_charge stay strings: "10.00" parses with Double.parseDouble to 10.0,
     * but empty or malformed text throws NumberFormatException and null throws
     * NullPointerException.
     */
    @SerializedName("min_order")
    private String min_order;

    @SerializedName("delivery_charge")
    private String delivery_charge;

    @SerializedName("open_hours_type")
    private String open_hours_type;

    @SerializedName("ask_postcode_first")
    private String ask_postcode_first;

    @SerializedName("delivery_time")
    private String delivery_time;

    @SerializedName("collection_time")
    private String collection_time;

    /**
     * lat and lng are also text, so a map position needs both parsed; null in either means that
     * key was absent.
     */
    @SerializedName("lat")
    private String lat;

    @SerializedName("lng")
    private String lng;

    /**
     * Table booking uses two start/end pairs, the plain ones and the slot2 ones, plus a checkbox
     * string and an interval string, all raw with no parsing here.
     */
    @SerializedName("start_time_table_booking")
    private String start_time_table_booking;

    @SerializedName("end_time_table_booking")
    private String end_time_table_booking;

    @SerializedName("start_time_table_booking_slot2")
    private String start_time_table_booking_slot2;

    @SerializedName("end_time_table_booking_slot2")
    private String end_time_table_booking_slot2;

    @SerializedName("table_booking_slot_checkbox")
    private String table_booking_slot_checkbox;

    @SerializedName("interval_table_booking")
    private String interval_table_booking;

    /**
     * show_delivery and show_collection sit alongside delivery_time and collection_time; nothing
     * here links a show flag to its time.
     */
    @SerializedName("show_delivery")
    private String show_delivery;

    @SerializedName("show_collection")
    private String show_collection;

    @SerializedName("review_category")
    private String review_category;

    @SerializedName("syncMenu")
    private String syncMenu;

    /**
     * promo is the only int: a missing key leaves 0, and Gson reads a numeric string such as "2"
     * as 2 but fails the whole parse on non-numeric text.
     */
    @SerializedName("promo")
    private int promo;

    /**
     * Each nested object is null when its key is absent, so getSetting().getLogo_url() throws
     * NullPointerException if setting was missing.
     */
    @SerializedName("store_status")
    private StoreStatus store_status;

    @SerializedName("images")
    private StoreImage images;

    @SerializedName("app_config")
    private AppConfig app_config;

    /**
     * review_categories is null, not an empty list, when missing; review_category is a separate
     * plain string.
     */
    @SerializedName("review_categories")
    private ArrayList<ReviewCategories> review_categories;

    @SerializedName("setting")
    private StoreSettingsData setting;

    @SerializedName("opening_hours")
    private OpeningHoursData opening_hours;

    public String getId() {
        return id;
    }

    public String getHost() {
        return host;
    }

    public String getWait() {
        return wait;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public String getEmail() {
        return email;
    }

    public String getDescription() {
        return description;
    }

    public String getNumber() {
        return number;
    }

    public String getStreet() {
        return street;
    }

    public String getCity() {
        return city;
    }

    public String getTown() {
        return town;
    }

    public String getBooking_page() {
        return booking_page;
    }

    public String getPostcode() {
        return postcode;
    }

    public String getGifttype() {
        return gifttype;
    }

    public String getDiscount() {
        return discount;
    }

    public String getMerchant_id() {
        return merchant_id;
    }

    public String getCash_payment() {
        return cash_payment;
    }

    public String getCard_payment() {
        return card_payment;
    }

    public String getOnline() {
        return online;
    }

    public String getOnline_msg() {
        return online_msg;
    }

    /**
     * The only getter in this class that replaces null with ""; all others return the stored value
     * unchanged.
     */
    public String getOnline_closed_message() {
        return online_closed_message == null ? "" : online_closed_message;
    }

    public String getOnline_closed_till() {
        return online_closed_till;
    }

    public String getPhone() {
        return phone;
    }

    public String getMin_order() {
        return min_order;
    }

    public String getDelivery_charge() {
        return delivery_charge;
    }

    public String getOpen_hours_type() {
        return open_hours_type;
    }

    public String getAsk_postcode_first() {
        return ask_postcode_first;
    }

    public String getDelivery_time() {
        return delivery_time;
    }

    public String getCollection_time() {
        return collection_time;
    }

    public String getLat() {
        return lat;
    }

    public String getLng() {
        return lng;
    }

    public String getStart_time_table_booking() {
        return start_time_table_booking;
    }

    public String getEnd_time_table_booking() {
        return end_time_table_booking;
    }

    public String getStart_time_table_booking_slot2() {
        return start_time_table_booking_slot2;
    }

    public String getEnd_time_table_booking_slot2() {
        return end_time_table_booking_slot2;
    }

    public String getTable_booking_slot_checkbox() {
        return table_booking_slot_checkbox;
    }

    public String getInterval_table_booking() {
        return interval_table_booking;
    }

    public String getShow_delivery() {
        return show_delivery;
    }

    public String getShow_collection() {
        return show_collection;
    }

    public String getReview_category() {
        return review_category;
    }

    public String getSyncMenu() {
        return syncMenu;
    }

    public int getPromo() {
        return promo;
    }

    public StoreStatus getStore_status() {
        return store_status;
    }

    public StoreImage getImages() {
        return images;
    }

    public AppConfig getApp_config() {
        return app_config;
    }

    public ArrayList<ReviewCategories> getReview_categories() {
        return review_categories;
    }

    public StoreSettingsData getSetting() {
        return setting;
    }

    public OpeningHoursData getOpening_hours() {
        return opening_hours;
    }
}
