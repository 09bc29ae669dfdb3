/*
 * Robolectric tests for the notifications inbox, push device registration, per-store subscriptions
 * and live chat, run against the stub server through AppTestCase helpers. The inbox tests set the
 * "deviceid" preference first, because the server keeps notifications per device token, and they
 * page by scrolling the SwipeMenuListView to its last row. The subscription tests read the
 * server's consent log, and the chat test drives the chat SDK's data source directly to play agent
 * messages while the main and chat activities move through their lifecycles.
 */
package com.t2s.ProppaPizza;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.t2s.ProppaPizza.ui.MainActvity;
import com.t2s.main.R;
import com.t2s.main.ZopimCustomChatActivity;
import com.zopim.android.sdk.api.ZopimChatApi;
import com.zopim.android.sdk.model.ChatLog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import stubserver.State;
import swipemenulistview.SwipeMenuListView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Notifications and chat: the inbox with paging and refresh, delete by swipe, push registration, subscriptions per
 * store and their toggle, and the live chat with its unread badge and notification.
 */
public class NotificationsChatTest extends AppTestCase {

    private SwipeMenuListView openInbox() {
        // Opens the inbox through More and Notifications and returns its list so that tests can
        // scroll it and count its rows.
        launch("Pizzas");
        tap("More");
        tap("Notifications");
        return (SwipeMenuListView) activity.findViewById(R.id.notification_list);
    }

    @Test
    public void inboxPagesAndRefreshes() {
        prefs().edit().putString("deviceid", "device-token-1").commit();
        SwipeMenuListView list = openInbox();
        waitForTexts("Your reward", "Use WELCOME20 for 20% off your next order.", "20-Jul-2024");
        // The first page holds 20 of the stub's 22 notifications.
        assertEquals(20, list.getAdapter().getCount());

        // Selecting the last row of the first page loads the next one: 20 + 2 = 22.
        list.setSelection(19);
        waitUntil("page 2", () -> list.getAdapter().getCount() == 22);
        assertTrue(server.requestLog.toString(), server.requestLog.contains("GET notifications"));
        TextView loading = (TextView) activity.findViewById(R.id.loadingTxt);
        // The loading text reads loaded/total before the second page is added.
        assertEquals("Loading 20/22 Notification", loading.getText().toString());

        server.addNotification("device-token-1", "Pizza of the week", "Try the Hot Honey pizza.");
        // The list is scrolled back to the top and idled before the refresh; refreshing reloads
        // only the first page, so the count returns to 20 with the new notification in it.
        list.setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();
        pullToRefresh();
        waitForTexts("Pizza of the week");
        assertEquals(20, list.getAdapter().getCount());
    }

    @Test
    public void scrollingToTheEndOfflineLoadsTheNextPageOnceOnlineAgain() {
        prefs().edit().putString("deviceid", "device-token-1").commit();
        SwipeMenuListView list = openInbox();
        waitForTexts("Your reward");
        // While disconnected, reaching the end must not load a page; the list stays at 20 until
        // the network is back and the end is reached again.
        network(NetworkInfo.State.DISCONNECTED);
        list.setSelection(19);
        idle();
        list.setSelection(0);
        idle();
        assertEquals(20, list.getAdapter().getCount());
        network(NetworkInfo.State.CONNECTED);
        list.setSelection(19);
        waitUntil("page 2", () -> list.getAdapter().getCount() == 22);
    }

    private void network(NetworkInfo.State state) {
        // Marks every NetworkInfo with the given state through its shadow, so the app's
        // connectivity checks see it.
        ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        for (NetworkInfo info : manager.getAllNetworkInfo())
            shadowOf(info).setConnectionStatus(state);
    }

    private void pullToRefresh() {
        try {
            SwipeRefreshLayout layout = (SwipeRefreshLayout) activity.findViewById(R.id.swipe_refresh_layout);
            // The refresh listener is read from a private field and called directly, because no
            // swipe gesture is performed; a reflection failure becomes an AssertionError so the
            // test fails.
            Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
            listener.setAccessible(true);
            ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void swipeDeletesANotification() {
        prefs().edit().putString("deviceid", "device-token-1").commit();
        openInbox();
        swipeAndDelete("Your reward");
        // Of the 22 notifications, 21 stay on the server after the delete, none of them with this
        // title.
        waitForMessage("Notification deleted successfully.");
        assertNull(find("Your reward"));
        assertEquals(21, server.state().notifications.size());
        assertTrue(server.state().notifications.stream().noneMatch(n -> n.title.equals("Your reward")));
    }

    @Test
    public void registersTheDeviceForPush() {
        launch("Pizzas");
        String deviceId = prefs().getString("deviceid", "");
        // The flag is set once registration has finished; the device record is then looked up
        // under the stored token.
        waitUntil("the device registered", () -> prefs().getBoolean("IS_DEVICE_REGISTERED_FOR_NOTIFICATION", false));
        State.Device device = server.state().devices.get(deviceId);
        assertEquals("ANDROID", device.platform);
        assertEquals("Robolectric", device.device_name);
        assertEquals("CUSTOMER", device.app_name);
        assertEquals("proppapizza", device.host);
        assertTrue(server.requestLog.contains("POST device"));
    }

    @Test
    public void invalidTokenRegistersAgainAndFailedDeleteReloads() {
        // The token is marked registered but is unknown to the server, so the first fetch is
        // expected to fail, register the device and fetch again.
        prefs().edit().putString("deviceid", "device-new-7").putBoolean("IS_DEVICE_REGISTERED_FOR_NOTIFICATION", true).commit();
        State.Notification hello = server.addNotification("device-new-7", "Hello", "Welcome back.");
        openInbox();
        waitForTexts("Hello");
        assertTrue(server.state().devices.containsKey("device-new-7"));
        List<String> log = new ArrayList<>(server.requestLog);
        int first = log.indexOf("GET notifications");
        // Checks the three requests that follow the first fetch, in this order.
        assertEquals(log.toString(), List.of("GET notifications", "POST device", "GET notifications"), log.subList(first, first + 3));

        // With the notification removed only on the server, the swipe delete fails with "cannot be
        // found" and the app reloads the list, so the last request is a GET.
        synchronized (server.state()) {
            server.state().notifications.remove(hello);
        }
        swipeAndDelete("Hello");
        waitForTexts("This notification cannot be found.", "No notifications");
        assertEquals("GET notifications", server.requestLog.get(server.requestLog.size() - 1));
    }

    private CheckBox checkBoxOf(String storeName) {
        // Climbs from the store's name text to the first ancestor that holds the subscribed
        // checkbox, that is, its row.
        View view = find(storeName);
        while (view.findViewById(R.id.subscribed) == null)
            view = (View) view.getParent();
        return (CheckBox) view.findViewById(R.id.subscribed);
    }

    private String lastConsent(String storeId) {
        // The loop keeps the last consent with policy "3" for the store, so the newest action
        // wins; null when there is none.
        String action = null;
        for (State.Consent c : server.state().consents)
            if (c.store_id.equals(storeId) && c.policy_id.equals("3"))
                action = c.action;
        return action;
    }

    private void openSubscriptions() {
        // Subscriptions need a signed-in user and are reached through More, Profile, Advanced
        // options and View subscriptions.
        launch("Pizzas");
        signIn();
        tap("More");
        tap("Profile");
        tap("Advanced options");
        tap("View subscriptions");
    }

    @Test
    public void subscriptionsListAndToggle() {
        openSubscriptions();
        waitForTexts("Proppa Pizza", "Subscribed on: 14-06-2024", "Proppa Pizza Leek", "Postcode: ST13 5AA", "Subscribed on: 01-05-2024");
        // Store 1 starts unsubscribed and store 2 subscribed; each click posts the opposite
        // consent.
        assertFalse(checkBoxOf("Proppa Pizza").isChecked());
        assertTrue(checkBoxOf("Proppa Pizza Leek").isChecked());

        checkBoxOf("Proppa Pizza").performClick();
        waitUntil("opt-in", () -> "OPT-IN".equals(lastConsent("1")));
        checkBoxOf("Proppa Pizza Leek").performClick();
        waitUntil("opt-out", () -> "OPT-OUT".equals(lastConsent("2")));
    }

    @Test
    public void subscriptionToggleFailsThenNone() {
        openSubscriptions();
        waitForTexts("Proppa Pizza Leek");
        // Customer id 999 makes the consent request fail; the app then reloads the list, so both
        // checkboxes return to their old states.
        prefs().edit().putString("customer_id", "999").commit();
        checkBoxOf("Proppa Pizza").performClick();
        waitForMessage("Something went wrong. Please try again.");
        waitUntil("the list reloaded", () -> server.requestLog.lastIndexOf("GET gdpr/subscriptions") > server.requestLog.indexOf("POST gdpr/consent"));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(checkBoxOf("Proppa Pizza").isChecked());
        assertTrue(checkBoxOf("Proppa Pizza Leek").isChecked());
        // Exactly one consent POST was made, and it recorded nothing for store 1.
        assertEquals(server.requestLog.toString(), 1, server.requestLog.stream().filter("POST gdpr/consent"::equals).count());
        assertNull(lastConsent("1"));
        assertEquals("OPT-IN", lastConsent("2"));

        // With no orders and no policy-3 consents left, reopening the list shows the empty
        // message.
        synchronized (server.state()) {
            server.state().orders.clear();
            server.state().consents.removeIf(c -> c.policy_id.equals("3"));
        }
        activity.onBackPressed();
        tap("View subscriptions");
        waitForTexts("You have no subscriptions");
        assertNull(find("Proppa Pizza Leek"));
    }

    private static boolean shows(View view, String text) {
        // Walks the tree depth first; a match that is hidden gives false, but the search goes on
        // among its siblings, so true means some matching TextView is shown.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()))
            return view.isShown();
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                if (shows(((ViewGroup) view).getChildAt(i), text))
                    return true;
        return false;
    }

    @Test
    public void chatMessagesBadgeAndNotification() {
        // Clears the chat data source so that an earlier chat log cannot change the counts below.
        ZopimChatApi.getDataSource().clear();
        ActivityController<MainActvity> main = Robolectric.buildActivity(MainActvity.class).setup();
        activity = main.get();
        waitForTexts("Pizzas");
        tap("More");
        tap("Live chat");
        // Live chat starts the chat activity by intent; the test builds that activity itself from
        // the intent.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ZopimCustomChatActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<ZopimCustomChatActivity> chat = Robolectric.buildActivity(ZopimCustomChatActivity.class, intent).setup();
        View chatScreen = chat.get().getWindow().getDecorView();
        ((EditText) chat.get().findViewById(R.id.chat_message)).setText("Is my pizza on its way?");
        chat.get().findViewById(R.id.chat_send).performClick();
        ZopimChatApi.getDataSource().receiveAgentMessage("Let me check.");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shows(chatScreen, "Is my pizza on its way?"));
        assertTrue(shows(chatScreen, "Let me check."));
        // The first chat log entry is the visitor's message, so the send went through the data
        // source.
        assertEquals(ChatLog.Type.CHAT_MSG_VISITOR, ZopimChatApi.getDataSource().getChatLog().values().iterator().next().getType());
        TextView badge = (TextView) activity.findViewById(R.id.notificationCount);
        // While the chat screen is open, the agent's reply counts as read, so the badge stays
        // hidden.
        assertEquals("read on the chat screen", View.GONE, badge.getVisibility());
        chat.pause().stop().destroy();

        // With the chat closed but the main screen in front, a reply shows a badge of 1 and posts
        // no notification.
        ZopimChatApi.getDataSource().receiveAgentMessage("Yes, it left 5 minutes ago.");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("1", badge.getText().toString());
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue("no notification while the app is in front", shadowOf(manager).getAllNotifications().isEmpty());

        // Once the main activity is stopped, the next reply raises the badge to 2 and posts
        // notification 1 with its text.
        main.pause().stop();
        ZopimChatApi.getDataSource().receiveAgentMessage("It is at your door.");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2", badge.getText().toString());
        Notification notification = shadowOf(manager).getNotification(1);
        assertEquals("It is at your door.", shadowOf(notification).getContentText().toString());
    }
}
