/*
 * Groups two weekday schedules of the same shape, one under the JSON key "Collection" and one
 * under "Delivery", so each can be read on its own.
 */
package model;

import com.google.gson.annotations.SerializedName;

public class AdvancedOpeningHoursData {
    /**
     * Either schedule may be null when its key is missing.
     */
    @SerializedName("Collection")
    private AdvancedDeliveryCollectionData Collection;

    @SerializedName("Delivery")
    private AdvancedDeliveryCollectionData Delivery;

    public AdvancedDeliveryCollectionData getCollection() {
        return Collection;
    }

    public void setCollection(AdvancedDeliveryCollectionData collection) {
        Collection = collection;
    }

    public AdvancedDeliveryCollectionData getDelivery() {
        return Delivery;
    }

    public void setDelivery(AdvancedDeliveryCollectionData delivery) {
        Delivery = delivery;
    }

}
