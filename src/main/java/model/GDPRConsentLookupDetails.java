/*
 * Gson maps the JSON keys id and action onto two read-only strings, which stay null when a key is
 * absent.
 */
package model;

import com.google.gson.annotations.SerializedName;

public class GDPRConsentLookupDetails {

    @SerializedName("id")
    private String id;

    @SerializedName("action")
    private String action;

    public String getId() {
        return id;
    }

    public String getAction() {
        return action;
    }
}
