// Stand-in for Google Play services' GoogleApiAvailability (not served here): the stand-in services are always present.
package com.google.android.gms.common;

import android.content.Context;

public class GoogleApiAvailability {

    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    public int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }

    public boolean isUserResolvableError(int errorCode) {
        // Play services, unlike this, counts SERVICE_MISSING as resolvable.
        return errorCode != ConnectionResult.SUCCESS && errorCode != ConnectionResult.SERVICE_MISSING;
    }
}
