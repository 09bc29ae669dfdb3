/*
 * Lazily created singleton that writes one warning log line for a Retrofit response, giving its
 * status code, message and request URL; a null response is ignored.
 */
package utilities;

import android.util.Log;

import retrofit2.Response;

public class APINonFatalExceptionHandler {

    private static final String TAG = "APINonFatal";
    private static APINonFatalExceptionHandler INSTANCE;

    private APINonFatalExceptionHandler() {
    }

    /**
     * Synchronized so concurrent first calls cannot create two instances.
     */
    public static synchronized APINonFatalExceptionHandler getInStance() {
        if (INSTANCE == null) {
            INSTANCE = new APINonFatalExceptionHandler();
        }
        return INSTANCE;
    }

    public void logNonFatalInCrashlytics(Response<?> response) {
        if (response == null) {
            return;
        }
        String url = response.raw().request().url().toString();
        Log.w(TAG, "API error " + response.code() + " " + response.message() + " on " + url);
    }
}
