/*
 * Wraps one CustomerData that Gson reads from the customer key.
 */
package model;

import com.google.gson.annotations.SerializedName;

public class StoreAssociatedCustomer {

    @SerializedName("customer")
    private CustomerData customer;

    public CustomerData getCustomer() {
        return customer;
    }
}
