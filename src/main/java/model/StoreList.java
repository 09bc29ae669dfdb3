/*
 * Short store record with id, host, name and phone strings. Unlike the other Gson types around it,
 * every field has a setter, so instances can be built or edited in code as well as parsed.
 */
package model;

import com.google.gson.annotations.SerializedName;

public class StoreList {

    @SerializedName("id")
    private String id;

    @SerializedName("host")
    private String host;

    @SerializedName("name")
    private String name;

    @SerializedName("phone")
    private String phone;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }
}
