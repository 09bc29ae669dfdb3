/*
 * Unwraps the "customer" object of a subscription response. The customer's id and store list sit
 * one level below.
 */
package model;

import com.google.gson.annotations.SerializedName;

public class GDPRSubscriptionData {

    @SerializedName("customer")
    private GDPRSubscriptionCustomerData customer;

    public GDPRSubscriptionCustomerData getCustomer() {
        return customer;
    }

    public void setCustomer(GDPRSubscriptionCustomerData customer) {
        this.customer = customer;
    }
}
