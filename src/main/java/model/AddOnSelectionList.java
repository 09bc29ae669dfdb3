/*
 * Wraps a list of add-on selections under the JSON key "addons", so Gson can read or write the
 * whole list as one object.
 */
package model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class AddOnSelectionList {
    @SerializedName("addons")
    private ArrayList<AddOnSelection> addons;

    public AddOnSelectionList() {
    }



    public ArrayList<AddOnSelection> getAddons() {
        return addons;
    }

    public void setAddons(ArrayList<AddOnSelection> addons) {
        this.addons = addons;
    }

}
