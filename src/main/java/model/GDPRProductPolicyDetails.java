/*
 * Read-only Gson target for an int id and a short_description string; a missing id parses as 0 and
 * a missing description as null.
 */
package model;

import com.google.gson.annotations.SerializedName;

public class GDPRProductPolicyDetails {

    @SerializedName("id")
    private int id;

    @SerializedName("short_description")
    private String short_description;

    public int getId() {
        return id;
    }

    public String getShort_description() {
        return short_description;
    }
}
