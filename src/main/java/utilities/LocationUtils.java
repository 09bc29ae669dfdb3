/*
 * Turns the device's last cached location into a postal address and passes it to a
 * PostCodeCallback on the main thread. All the work starts in the constructor. It reads the
 * location on the calling thread, then runs the blocking reverse-geocode on a new background
 * thread. It hands every outcome to deliverAddress, which posts it to the main looper, so the
 * callback never runs inside the constructor call. Any failure gives a null address: no cached
 * fix, a missing permission, no geocoder, an exception or no match.
 */
package utilities;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.t2s.main.BaseActivity;
import com.t2s.main.R;

import java.util.List;
import java.util.Locale;

public class LocationUtils {

    private static final String TAG = "LocationUtils";
    private final PostCodeCallback mPostCodeCallback;
    private final Context mContext;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public LocationUtils(PostCodeCallback postCodeCallback) {
        this.mPostCodeCallback = postCodeCallback;
        this.mContext = BaseActivity.appInstance;
        // This only reads a fix that is already cached, so it returns at once and never waits for
        // a new one; with no fix, the failure is posted without starting a thread.
        final Location location = getLastKnownLocation();
        if (location == null) {
            Log.w(TAG, "No last known location");
            deliverAddress(null);
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                deliverAddress(getAddress(location));
            }
        }).start();
    }

    private Location getLastKnownLocation() {
        try {
            LocationManager locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
            if (locationManager == null) {
                return null;
            }
            Location location = null;
            // GPS is tried first because it is usually the more precise fix. The network provider
            // is asked only if GPS is off or has no cached fix.
            if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            }
            if (location == null && locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }
            return location;
        } catch (SecurityException e) {
            // Without location permission the call throws SecurityException; it is treated the
            // same as having no location.
            Log.w(TAG, "Location permission missing", e);
            return null;
        }
    }

    private Address getAddress(Location location) {
        // Some devices have no geocoding backend; this check returns null at once on those devices
        // instead of letting getFromLocation fail.
        if (!Geocoder.isPresent()) {
            return null;
        }
        try {
            Geocoder geocoder = new Geocoder(mContext, Locale.getDefault());
            // getFromLocation can block on network I/O, which is why this runs on the worker
            // thread. Asking for at most 1 result means only the best match is used. An exception
            // here, for example an IOException when the service is unreachable, is logged and
            // becomes null.
            List<Address> addresses = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            if (addresses != null && !addresses.isEmpty()) {
                return addresses.get(0);
            }
        } catch (Exception e) {
            Log.w(TAG, "Reverse geocoding failed", e);
        }
        return null;
    }

    // A null address tells the caller the lookup failed (it restores its location button)
    private void deliverAddress(final Address address) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // The toast is shown even when there is no callback, so the user always hears of a
                // failure.
                if (address == null) {
                    BaseActivity.appInstance.showToast(mContext.getString(R.string.location_not_found));
                }
                if (mPostCodeCallback != null) {
                    // A postcode is reported only when the address has one. onAddressSuccess is
                    // still called every time, including with null.
                    if (address != null && address.getPostalCode() != null) {
                        mPostCodeCallback.onPostCodeSuccess(address.getPostalCode(), true);
                    }
                    mPostCodeCallback.onAddressSuccess(address, true);
                }
            }
        });
    }
}
