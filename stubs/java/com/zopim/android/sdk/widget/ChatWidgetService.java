// Stand-in for the Zopim chat SDK's floating chat widget (not served here): no widget floats here, so disabling it leaves nothing to do.
package com.zopim.android.sdk.widget;

public class ChatWidgetService {

    public static void disable() {
    }
}
