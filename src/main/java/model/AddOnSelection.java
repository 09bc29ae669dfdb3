/*
 * Gson model pairing an add-on id with the modifier chosen for it; the modifier has a setter but
 * no getter, so it leaves only through serialization.
 */
package model;

import com.google.gson.annotations.SerializedName;

public class AddOnSelection {

    @SerializedName("id")
    private String id;

    @SerializedName("modifier")
    private String modifier;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setModifier(String modifier) {
        this.modifier = modifier;
    }
}
