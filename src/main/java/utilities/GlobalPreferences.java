/*
 * Static helpers read and write typed values in the preferences held in
 * BaseActivity.sharedPreferences. That field is read again on every call, so it must be set before
 * any call; if it is null, the call throws NullPointerException. A missing key reads as "", false
 * or 0. Each write uses apply(), which updates memory at once and saves to disk in the background.
 */
package utilities;

import android.content.SharedPreferences;

import com.t2s.main.BaseActivity;

public class GlobalPreferences {

    private GlobalPreferences() {
    }

    private static SharedPreferences preferences() {
        return BaseActivity.sharedPreferences;
    }

    public static String getString(String key) {
        String value = preferences().getString(key, "");
        return value == null ? "" : value;
    }

    public static void putString(String key, String value) {
        preferences().edit().putString(key, value).apply();
    }

    public static boolean getBoolean(String key) {
        return preferences().getBoolean(key, false);
    }

    public static void putBoolean(String key, boolean value) {
        preferences().edit().putBoolean(key, value).apply();
    }

    public static int getInt(String key) {
        return preferences().getInt(key, 0);
    }

    public static void putInt(String key, int value) {
        preferences().edit().putInt(key, value).apply();
    }

    public static void removeString(String key) {
        preferences().edit().remove(key).apply();
    }
}
