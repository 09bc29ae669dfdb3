// Stand-in for the Zopim chat SDK's ChatItemsObserver (not served here): told the whole chat log on each change.
package com.zopim.android.sdk.data.observers;

import android.content.Context;

import com.zopim.android.sdk.model.ChatLog;
import com.zopim.android.sdk.model.items.RowItem;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

public abstract class ChatItemsObserver {

    protected final Context context;

    public ChatItemsObserver(Context context) {
        this.context = context;
    }

    protected abstract void updateChatItems(TreeMap<String, RowItem> items);

    // Called by the data source with the chat log, keyed in the order of the entries.
    protected void update(LinkedHashMap<String, ChatLog> chatLog) {
        TreeMap<String, RowItem> items = new TreeMap<>();
        for (Map.Entry<String, ChatLog> entry : chatLog.entrySet()) {
            items.put(entry.getKey(), new RowItem(entry.getValue()));
        }
        updateChatItems(items);
    }

    public void notifyChatLog(LinkedHashMap<String, ChatLog> chatLog) {
        update(chatLog);
    }
}
