// Stand-in for the Zopim chat SDK's RowItem (not served here): a chat log entry as a row of the chat list.
package com.zopim.android.sdk.model.items;

import com.zopim.android.sdk.model.ChatLog;

public class RowItem {

    private final ChatLog chatLog;

    public RowItem(ChatLog chatLog) {
        this.chatLog = chatLog;
    }

    public ChatLog.Type getType() {
        return chatLog.getType();
    }

    public String getMessage() {
        return chatLog.getMessage();
    }

    public Long getTimestamp() {
        return chatLog.getTimestamp();
    }
}
