// Stand-in for the Zopim chat SDK's data source (not served here): the chat log; agent messages come only from receiveAgentMessage.
package com.zopim.android.sdk.data;

import com.zopim.android.sdk.data.observers.ChatItemsObserver;
import com.zopim.android.sdk.model.ChatLog;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

public class DataSource {

    private final LinkedHashMap<String, ChatLog> chatLog = new LinkedHashMap<>();
    private final List<ChatItemsObserver> observers = new ArrayList<>();
    private long sequence;

    public synchronized void addChatLogObserver(ChatItemsObserver observer) {
        if (!observers.contains(observer)) {
            observers.add(observer);
        }
    }

    public synchronized void deleteChatLogObserver(ChatItemsObserver observer) {
        observers.remove(observer);
    }

    public synchronized LinkedHashMap<String, ChatLog> getChatLog() {
        return new LinkedHashMap<>(chatLog);
    }

    public void sendVisitorMessage(String message) {
        add(ChatLog.Type.CHAT_MSG_VISITOR, message);
    }

    /** Test hook: an agent's message arrives in the chat. */
    public void receiveAgentMessage(String message) {
        add(ChatLog.Type.CHAT_MSG_AGENT, message);
    }

    /** Test hook: empties the chat log. */
    public void clear() {
        synchronized (this) {
            chatLog.clear();
        }
        notifyObservers();
    }

    private void add(ChatLog.Type type, String message) {
        synchronized (this) {
            // Keys sort in the order of the entries, so the last key is the newest one.
            String key = String.format(Locale.ENGLISH, "%016d", ++sequence);
            chatLog.put(key, new ChatLog(type, message, System.currentTimeMillis()));
        }
        notifyObservers();
    }

    private void notifyObservers() {
        List<ChatItemsObserver> targets;
        synchronized (this) {
            targets = new ArrayList<>(observers);
        }
        for (ChatItemsObserver observer : targets) {
            observer.notifyChatLog(getChatLog());
        }
    }
}
