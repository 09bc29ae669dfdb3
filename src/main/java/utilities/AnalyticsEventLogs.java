/*
 * Lazily created singleton whose methods each write a single info log line under one tag for a
 * shopping event, with the given values joined into the text.
 */
package utilities;

import android.util.Log;

public class AnalyticsEventLogs {

    private static final String TAG = "AnalyticsEvent";
    private static AnalyticsEventLogs INSTANCE;

    private AnalyticsEventLogs() {
    }

    /**
     * Synchronized so concurrent first calls share one instance.
     */
    public static synchronized AnalyticsEventLogs getInStance() {
        if (INSTANCE == null) {
            INSTANCE = new AnalyticsEventLogs();
        }
        return INSTANCE;
    }

    public void view_item(String categoryName, String host) {
        Log.i(TAG, "view_item: category=" + categoryName + " host=" + host);
    }

    public void addToWishList(String quantity, String price, String itemName) {
        Log.i(TAG, "add_to_wishlist: item=" + itemName + " quantity=" + quantity + " price=" + price);
    }

    /**
     * Amount and quantity are printed exactly as given, with no formatting or rounding.
     */
    public void startCheckout(double amount, int quantity) {
        Log.i(TAG, "begin_checkout: value=" + amount + " quantity=" + quantity);
    }

    public void completePurchase(double amount) {
        Log.i(TAG, "purchase: value=" + amount);
    }
}
