// Stand-in for the Zopim chat SDK's floating chat widget (not served here): only its on/off switch.
package com.zopim.android.sdk.widget;

public class ChatWidgetService {

    private static boolean enabled = true;

    public static synchronized void disable() {
        enabled = false;
    }

    public static synchronized boolean isEnabled() {
        return enabled;
    }
}
