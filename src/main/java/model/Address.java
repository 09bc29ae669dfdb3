/*
 * Holds one customer address as Gson reads it from JSON, each field bound to the key named in its
 * @SerializedName annotation. It is Serializable, and every field but the id has both a getter and
 * a setter.
 */
package model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Address implements Serializable {

    /**
     * With no setter, the id is filled only by deserialization. The review screen compares it with
     * the stored delivery_address_id, where 0 means no address was chosen.
     */
    @SerializedName("id")
    private int id;

    /**
     * A text flag, not a boolean. The review screen takes an address as primary when this equals
     * "YES" in any case, and it expects the value to be present.
     */
    @SerializedName("is_primary")
    private String is_primary;

    @SerializedName("house_number")
    private String house_number;

    @SerializedName("address_line1")
    private String address_line1;

    @SerializedName("address_line2")
    private String address_line2;

    /**
     * May be null or empty. The review screen then leaves it out, together with its ", "
     * separator.
     */
    @SerializedName("flat")
    private String flat;

    @SerializedName("postcode")
    private String postcode;

    @SerializedName("shop_name")
    private String shop_name;

    @SerializedName("label")
    private String label;

    public int getId() {
        return id;
    }

    public String getIs_primary() {
        return is_primary;
    }

    public void setIs_primary(String is_primary) {
        this.is_primary = is_primary;
    }

    public String getHouse_number() {
        return house_number;
    }

    public void setHouse_number(String house_number) {
        this.house_number = house_number;
    }

    public String getAddress_line1() {
        return address_line1;
    }

    public void setAddress_line1(String address_line1) {
        this.address_line1 = address_line1;
    }

    public String getAddress_line2() {
        return address_line2;
    }

    public void setAddress_line2(String address_line2) {
        this.address_line2 = address_line2;
    }

    public String getFlat() {
        return flat;
    }

    public void setFlat(String flat) {
        this.flat = flat;
    }

    public String getPostcode() {
        return postcode;
    }

    public void setPostcode(String postcode) {
        this.postcode = postcode;
    }

    public String getShop_name() {
        return shop_name;
    }

    public void setShop_name(String shop_name) {
        this.shop_name = shop_name;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }
}
