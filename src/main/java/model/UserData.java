/*
 * Gson-mapped account record: API token, contact details, names, id, remember_payment and two
 * booleans, none with a setter.
 */
package model;

import com.google.gson.annotations.SerializedName;

public class UserData {

    @SerializedName("api_token")
    private String api_token;

    @SerializedName("email")
    private String email;

    @SerializedName("phone")
    private String phone;

    @SerializedName("landline")
    private String landline;

    @SerializedName("first_name")
    private String first_name;

    @SerializedName("last_name")
    private String last_name;

    @SerializedName("id")
    private String id;

    /**
     * remember_payment is a String while saved_card is a boolean; they come from separate keys.
     */
    @SerializedName("remember_payment")
    private String remember_payment;

    /**
     * Both booleans default to false when their keys are absent.
     */
    @SerializedName("subscription")
    private boolean subscription;

    @SerializedName("saved_card")
    private boolean saved_card;

    public String getApi_token() {
        return api_token;
    }

    public String getEmail() {
        return email;
    }

    public String getPhone() {
        return phone;
    }

    public String getLandline() {
        return landline;
    }

    /**
     * First and last names return "" for null, so getFirst_name() + " " + getLast_name() gives
     * "Sam " rather than "Sam null" when only the first name is set.
     */
    public String getFirst_name() {
        return first_name == null ? "" : first_name;
    }

    public String getLast_name() {
        return last_name == null ? "" : last_name;
    }

    public String getId() {
        return id;
    }

    public String getRemember_payment() {
        return remember_payment;
    }

    public boolean isSubscription() {
        return subscription;
    }

    public boolean isSaved_card() {
        return saved_card;
    }
}
