// Stand-in for the Zopim chat SDK's ChatLog (not served here): one entry of the chat log.
package com.zopim.android.sdk.model;

public class ChatLog {

    /**
     * The SDK defines more types than these two.
     */
    public enum Type {
        CHAT_MSG_VISITOR,
        CHAT_MSG_AGENT
    }

    private final Type type;
    private final String message;
    private final Long timestamp;

    public ChatLog(Type type, String message, Long timestamp) {
        this.type = type;
        this.message = message;
        this.timestamp = timestamp;
    }

    public Type getType() {
        return type;
    }

    public String getMessage() {
        return message;
    }

    public Long getTimestamp() {
        return timestamp;
    }
}
