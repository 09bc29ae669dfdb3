/*
 * Reads a postcode lookup response: a "data" array of postcode entries, plus a "value" object
 * whose "filter_by" holds a "filter" string. Value and Filter are nested to follow that JSON
 * shape.
 */
package model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class NewPostCodeLookup {

    @SerializedName("data")
    private ArrayList<NewPostCodeData> a_postcodedata;

    public ArrayList<NewPostCodeData> getPostcodedata() {
        return a_postcodedata;
    }

    public void setPostcodedata(ArrayList<NewPostCodeData> a_postcodedata) {
        this.a_postcodedata = a_postcodedata;
    }

    public NewPostCodeLookup.Value getValue() {
        return value;
    }

    public void setValue(NewPostCodeLookup.Value value) {
        this.value = value;
    }

    /**
     * This field is public and also exposed through getValue and setValue, so it can be changed
     * either way. It is null when the key is missing.
     */
    @SerializedName("value")
    public Value value;
    /**
     * Value and Filter are non-static inner classes, so each instance is tied to an enclosing
     * lookup object.
     */
    public class Value {

        @SerializedName("filter_by")
        Filter filter_by;

        public Filter getFilter_by() {
            return filter_by;
        }

        public void setFilter_by(Filter filter_by) {
            this.filter_by = filter_by;
        }
    }

    public class Filter {

        @SerializedName("filter")
        public String filter;

        public String getFilter() {
            return filter;
        }

        public void setFilter(String filter) {
            this.filter = filter;
        }
    }
}
