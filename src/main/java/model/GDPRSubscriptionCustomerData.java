/*
 * Describes one customer in a subscription response: a string id and the list of per-store
 * subscription details under "stores".
 */
package model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class GDPRSubscriptionCustomerData {

    @SerializedName("id")
    private String id;

    /**
     * Null when the JSON has no "stores" key, and empty for an empty array.
     */
    @SerializedName("stores")
    private ArrayList<GDPRSubscriptionsStoreDetails> stores;


    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public ArrayList<GDPRSubscriptionsStoreDetails> getStores() {
        return stores;
    }

    public void setStores(ArrayList<GDPRSubscriptionsStoreDetails> stores) {
        this.stores = stores;
    }

}
