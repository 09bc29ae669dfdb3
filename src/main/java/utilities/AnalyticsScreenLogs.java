/*
 * Lazily created singleton that writes screen-view and login-type events as info log lines under
 * one tag.
 */
package utilities;

import android.util.Log;

public class AnalyticsScreenLogs {

    private static final String TAG = "AnalyticsScreen";
    private static AnalyticsScreenLogs INSTANCE;

    private AnalyticsScreenLogs() {
    }

    /**
     * Synchronized so concurrent first calls share one instance.
     */
    public static synchronized AnalyticsScreenLogs getInStance() {
        if (INSTANCE == null) {
            INSTANCE = new AnalyticsScreenLogs();
        }
        return INSTANCE;
    }

    public void screenViewLog(String screenName) {
        Log.i(TAG, "screen_view: " + screenName);
    }

    public void loginInfoLogs(String loginType) {
        Log.i(TAG, "login: " + loginType);
    }
}
