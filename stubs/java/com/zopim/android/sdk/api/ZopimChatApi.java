// Stand-in for the Zopim chat SDK's ZopimChatApi (not served here): the chat service can't be had; sent messages go into the chat log.
package com.zopim.android.sdk.api;

import android.content.Context;

import com.zopim.android.sdk.data.DataSource;

public class ZopimChatApi {

    private static final DataSource DATA_SOURCE = new DataSource();

    private ZopimChatApi() {
    }

    public static DataSource getDataSource() {
        return DATA_SOURCE;
    }

    public static ZopimChatApi start(Context context) {
        return new ZopimChatApi();
    }

    public void send(String message) {
        DATA_SOURCE.sendVisitorMessage(message);
    }
}
