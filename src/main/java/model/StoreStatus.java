/*
 * Gson-mapped delivery and collection status strings that default to "open": the initializers and
 * constructor set that value up front, decoded JSON values overwrite it, and the getters
 * substitute "open" whenever a field is null.
 */
package model;

import com.google.gson.annotations.SerializedName;

public class StoreStatus {

    @SerializedName("delivery")
    private String delivery = "open";

    @SerializedName("collection")
    private String collection = "open";

    /**
     * Package-private, so only code in package model can call new StoreStatus().
     */
    StoreStatus(){
        delivery="open";
        collection="open";
    }

    /**
     * A null stored through setDelivery(null) or an explicit JSON null still reads as "open", so
     * callers never receive null; getCollection behaves the same way.
     */
    public String getDelivery() {
        if (delivery==null)
            return "open";
        else
            return delivery;
    }

    public void setDelivery(String delivery) {
        this.delivery = delivery;
    }

    public String getCollection() {
        if (collection==null)
            return "open";
        else
            return collection;
    }

    public void setCollection(String collection) {
        this.collection = collection;
    }
}
