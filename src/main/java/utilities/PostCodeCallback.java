/*
 * Callback that reports a resolved postcode with an online flag, or a resolved Address with a
 * delivery flag.
 */
package utilities;

import android.location.Address;

public interface PostCodeCallback {

	void onPostCodeSuccess(String postCode, boolean isOnline);

	void onAddressSuccess(Address mAddress, boolean isDelivery);
}
