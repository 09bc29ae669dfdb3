/*
 * Gson model of an add-on attached to an ordered item, which ViewOrderAdapter lists under that
 * item. The second-language name getter turns null into an empty string so it can be joined to the
 * name. The price stays a string and is parsed by the caller.
 */
package model;

import com.google.gson.annotations.SerializedName;

public class Basketaddon {

    @SerializedName("id")
    private String id;

    @SerializedName("name")
    private String name;

    @SerializedName("second_language_name")
    private String second_language_name;

    @SerializedName("price")
    private String price;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getSecond_language_name() {
        return second_language_name == null ? "" : second_language_name;
    }

    public String getPrice() {
        return price;
    }
}
