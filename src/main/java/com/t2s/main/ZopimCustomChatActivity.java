/*
 * Runs a live chat screen on the Zopim chat SDK, with a message list, an empty-state label and a
 * send box. While the activity is resumed, an observer registered with the SDK data source copies
 * each update into the rows list on the UI thread. onResume also loads the current log at once and
 * clears the chat notifications and the unread badge. onPause removes the observer, and the shared
 * IS_CHAT_SCREEN flag records whether the screen is in front.
 */
package com.t2s.main;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zopim.android.sdk.api.ZopimChatApi;
import com.zopim.android.sdk.data.observers.ChatItemsObserver;
import com.zopim.android.sdk.model.ChatLog;
import com.zopim.android.sdk.model.items.RowItem;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TreeMap;

import uifragment.BaseFragment;
import utilities.AppConstants;
import utilities.GlobalPreferences;
import utilities.NotificationUtils;
import utilities.Utility;

/**
 * Live chat screen (Utility.startLiveChat): the chat log, and a box to send a message to the store.
 */
public class ZopimCustomChatActivity extends AppCompatActivity {

    /**
     * This backing list is shared with chatAdapter; showRows replaces its contents in place, so
     * the adapter keeps the same list object.
     */
    private final List<RowItem> rows = new ArrayList<>();
    private ArrayAdapter<RowItem> chatAdapter;
    private TextView emptyView;
    private EditText messageEd;
    private ZopimChatApi chat;

    /**
     * Adapter data may only change on the UI thread, so the update is posted there before the rows
     * are touched.
     */
    private final ChatItemsObserver chatObserver = new ChatItemsObserver(this) {
        @Override
        protected void updateChatItems(final TreeMap<String, RowItem> items) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The TreeMap's values are copied in key order into a new list before showRows
                    // clears rows.
                    showRows(new ArrayList<>(items.values()));
                }
            });
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zopim_chat);

        TextView title = (TextView) findViewById(R.id.chat_title);
        ListView chatList = (ListView) findViewById(R.id.chat_list);
        emptyView = (TextView) findViewById(R.id.chat_empty);
        messageEd = (EditText) findViewById(R.id.chat_message);
        Button send = (Button) findViewById(R.id.chat_send);

        String orderId = GlobalPreferences.getString(AppConstants.LIVE_CHAT_ORDER_ID);
        String storeName = GlobalPreferences.getString(AppConstants.ORDER_TRACKING_STORE_NAME);
        // The title shows the store name only when both an order id and a store name are saved;
        // otherwise the layout's own title stays.
        if (!orderId.isEmpty() && !storeName.isEmpty()) {
            title.setText(storeName + " - Live Chat");
        }
        // A chat opened from an order starts with the order's reference in the message box.
        if (GlobalPreferences.getBoolean(AppConstants.IS_FIRST_LIVE_CHAT)) {
            // The flag is cleared before it is used, so the order reference is prefilled only on
            // the first open after it is set.
            GlobalPreferences.putBoolean(AppConstants.IS_FIRST_LIVE_CHAT, false);
            if (!orderId.isEmpty()) {
                messageEd.setText("Order #" + orderId + ": ");
                // Moves the cursor after the prefilled reference so typing continues the message.
                messageEd.setSelection(messageEd.getText().length());
            }
        }

        // simple_list_item_2 gives two lines per row: the first shows who wrote the message and
        // when, the second the message text.
        chatAdapter = new ArrayAdapter<RowItem>(this, android.R.layout.simple_list_item_2, android.R.id.text1, rows) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                RowItem item = getItem(position);
                // Any row type other than an agent message is labelled "You".
                boolean agent = item.getType() == ChatLog.Type.CHAT_MSG_AGENT;
                // The timestamp is read as epoch milliseconds and shown as 24-hour hours and
                // minutes, e.g. 14:05.
                String time = new SimpleDateFormat("HH:mm", Locale.ENGLISH).format(new Date(item.getTimestamp()));
                ((TextView) view.findViewById(android.R.id.text1)).setText((agent ? "Agent" : "You") + "  " + time);
                ((TextView) view.findViewById(android.R.id.text2)).setText(item.getMessage());
                return view;
            }
        };
        chatList.setAdapter(chatAdapter);

        // The chat session is started here, before the send button can use it.
        chat = ZopimChatApi.start(this);

        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String message = messageEd.getText().toString().trim();
                // Blank or whitespace-only input is ignored; the box is cleared before the message
                // is sent.
                if (!message.isEmpty()) {
                    messageEd.setText("");
                    chat.send(message);
                }
            }
        });
    }

    /**
     * Replaces every row, refreshes the list, and shows the empty label only when no rows remain;
     * callers must be on the UI thread.
     */
    private void showRows(List<RowItem> items) {
        rows.clear();
        rows.addAll(items);
        chatAdapter.notifyDataSetChanged();
        emptyView.setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Messages are read here: the unread badge and the chat notification go.
        AppConstants.IS_CHAT_SCREEN = true;
        // This registration is paired with the removal in onPause.
        ZopimChatApi.getDataSource().addChatLogObserver(chatObserver);
        List<RowItem> log = new ArrayList<>();
        // Builds the first rows from the data source's current chat log, so the list is filled
        // before the observer reports anything.
        for (ChatLog chatLog : ZopimChatApi.getDataSource().getChatLog().values()) {
            log.add(new RowItem(chatLog));
        }
        showRows(log);
        Utility.chatNotificationsList.clear();
        // The static badge view may not exist yet, hence the null check before hiding it.
        if (BaseFragment.notificationCount != null) {
            BaseFragment.notificationCount.setVisibility(View.GONE);
        }
        NotificationUtils.clearNotifications(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cleared on pause so other code sees the chat as no longer in front.
        AppConstants.IS_CHAT_SCREEN = false;
        ZopimChatApi.getDataSource().deleteChatLogObserver(chatObserver);
    }
}
