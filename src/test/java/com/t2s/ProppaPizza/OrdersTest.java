/*
 * Drives the orders tab end to end under Robolectric against the stub server. Each test launches
 * the app, signs in or stays signed out, then taps through the history, an order's details,
 * reorder and tracking. It checks both what the screen shows and what the server recorded. Tests
 * that change the server's state do so inside a block synchronized on that state object. The
 * helpers here make an order pending with a due time, fire the refresh a pull would, read a step's
 * fill colour and check that texts appear in a given order.
 */
package com.t2s.ProppaPizza;

import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.t2s.main.BaseActivity;

import org.junit.After;
import org.junit.Test;

import java.lang.reflect.Field;
import java.time.Duration;
import java.time.LocalDateTime;
import java.util.List;

import database.DatabaseOperation;
import stubserver.State;
import uifragment.BasketFragment;
import uifragment.OrderTrackingFragment;
import utilities.GlobalPreferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Orders: the history (pending and previous), opening an order, its details, reorder into the basket and tracking,
 * against the seeded user jane's orders 9001 (delivery) and 9002 (collection, with an item no longer on the menu).
 */
public class OrdersTest extends AppTestCase {

    /**
     * Expected solid fills of the tracking step layouts as ARGB ints, compared with what fill
     * returns: a reached step against GREEN, a step not yet reached against WHITE.
     */
    private static final int GREEN = 0xFF47A740, WHITE = 0xFFFFFFFF;

    /** Leaves the app, as the user does, so the tracking screen's timers stop with it. */
    @After
    public void leaveApp() {
        // A test can fail before its launch sets activity; pause and stop run only when there is
        // one to act on.
        if (activity != null) {
            // Pause comes before stop, the order the platform uses when an app goes to the
            // background.
            InstrumentationRegistry.getInstrumentation().callActivityOnPause(activity);
            InstrumentationRegistry.getInstrumentation().callActivityOnStop(activity);
        }
    }

    /**
     * Returns only once the history's section heading is on screen, so later taps can find its
     * rows.
     */
    private void openOrders() {
        activity.findViewById(R.id.tab_orders).performClick();
        waitForTexts("Previous Orders");
    }

    private void launchSignedInOnOrders() {
        launch("Pizzas");
        signIn();
        openOrders();
    }

    /**
     * Makes an order pending on the server with the given status and a delivery_time of now in
     * State.LONDON plus secondsToGo, formatted with State.TIME; for example, 600 puts it ten
     * minutes ahead, which tracking shows as 09:xx.
     */
    private void pendingOrder(String id, String status, int secondsToGo) {
        // The server reads this order while the app runs, so the fields are changed together under
        // the state's lock.
        synchronized (server.state()) {
            State.Order order = server.state().orders.get(id);
            order.status = status;
            order.delivery_time = LocalDateTime.now(State.LONDON).plusSeconds(secondsToGo).format(State.TIME);
        }
    }

    /** What the SwipeRefreshLayout calls once the user has pulled the screen down. */
    private void pullToRefresh() {
        ((SwipeRefreshLayout.OnRefreshListener) BaseActivity.fragment).onRefresh();
    }

    /**
     * Reads the solid colour of a view whose background is a GradientDrawable; any other
     * background throws ClassCastException, which shows up as a test error.
     */
    private int fill(int viewId) {
        return ((GradientDrawable) activity.findViewById(viewId).getBackground()).getColor().getDefaultColor();
    }

    /**
     * Passes when the expected texts occur among the screen's texts in the given order, with other
     * texts allowed between them; a repeated text such as Reorder must occur as many times as it
     * is listed.
     */
    private void assertShownInOrder(String... expected) {
        List<String> texts = texts();
        int at = -1;
        for (String text : expected) {
            // Each search starts just after the previous match: with texts [A, B, A] and expected
            // A then A, the first search finds index 0 and at becomes 0; the second searches [B,
            // A], finds 1, and at becomes 0 + 1 + 1 = 2.
            int next = texts.subList(at + 1, texts.size()).indexOf(text);
            assertTrue("'" + text + "' after position " + at + " in " + texts, next >= 0);
            at += next + 1;
        }
    }

    @Test
    public void historyListsPendingAndPreviousOrdersAndPullToRefreshReloadsIt() {
        launchSignedInOnOrders();
        // The history loads asynchronously, so the test waits for a total before it checks the
        // order of the rows.
        waitForTexts("£17.10");
        assertShownInOrder("Order History", "Pending Orders", "Previous Orders",
                "2nd July 2024, 12:45PM", "£17.10", "Reorder", "14th June 2024, 07:02PM", "£15.27", "Reorder");

        // Status 2 moves order 9001 from previous to pending, where it shows Cooking instead of
        // Reorder; only a fresh GET of the history can show that.
        server.setOrderStatus("9001", "2");
        pullToRefresh();
        waitForTexts("Cooking");
        assertShownInOrder("Pending Orders", "14th June 2024, 07:02PM", "£15.27", "Cooking",
                "Previous Orders", "2nd July 2024, 12:45PM", "£17.10", "Reorder");
        // One request on opening the tab and one for the pull.
        assertEquals(2, count("GET orders"));
    }

    @Test
    public void notLoggedInTheHistoryAsksToLogInAndLoginLeadsBackToIt() {
        launch("Pizzas");
        activity.findViewById(R.id.tab_orders).performClick();
        tap("Please login to see your order history");
        // Without a stored token the history is never requested; the row leads to the login screen
        // instead.
        assertFalse(server.requestLog.contains("GET orders"));
        ((EditText) activity.findViewById(R.id.edit_email)).setText("jane@example.com");
        ((EditText) activity.findViewById(R.id.edit_password)).setText("secret1");
        activity.findViewById(R.id.login_btn_lay).performClick();
        waitForTexts("£17.10", "£15.27");
        assertTrue(server.requestLog.contains("POST user/login"));
        // After logging in, the app comes back to the history rather than staying on the login
        // screen.
        assertEquals("Order History", ((TextView) activity.headerText).getText().toString());
    }

    @Test
    public void aUserWithNoOrdersWhoLogsInFromTheHistoryIsToldSo() {
        synchronized (server.state()) {
            // With every seeded order removed, the signed-in user has none, so the empty message
            // replaces the login prompt.
            server.state().orders.clear();
        }
        launch("Pizzas");
        activity.findViewById(R.id.tab_orders).performClick();
        tap("Please login to see your order history");
        ((EditText) activity.findViewById(R.id.edit_email)).setText("jane@example.com");
        ((EditText) activity.findViewById(R.id.edit_password)).setText("secret1");
        activity.findViewById(R.id.login_btn_lay).performClick();
        waitForTexts("You have not placed any orders yet");
        assertNull(find("Please login to see your order history"));
    }

    @Test
    public void aDeniedAnswerClearsTheTokenAndAsksToLogInAgain() {
        launch("Pizzas");
        signIn();
        synchronized (server.state()) {
            // Forgetting every token on the server makes it deny the token the app still holds on
            // the next orders request.
            server.state().tokens.clear();
        }
        activity.findViewById(R.id.tab_orders).performClick();
        waitForTexts("Please login to see your order history");
        // The denied answer leaves the stored token as an empty string, and no order row is shown.
        assertEquals("", GlobalPreferences.getString("user_token"));
        assertFalse(texts().contains("£17.10"));
    }

    @Test
    public void aCompletedOrderOpensItsDetailsAndAPendingOneItsTracking() {
        launch("Pizzas");
        signIn();
        // Order 9001 becomes pending with ten minutes to go while 9002 stays completed, so the two
        // rows open different screens.
        pendingOrder("9001", "1", 600);
        openOrders();
        tap("2nd July 2024, 12:45PM");
        waitForTexts("ID #9002");
        assertEquals("View Order", ((TextView) activity.headerText).getText().toString());

        // Back returns to the history, whose rows are tapped again by their date text.
        activity.onBackPressed();
        tap("14th June 2024, 07:02PM");
        waitForTexts("Total £15.27");
        assertTrue(BaseActivity.fragment instanceof OrderTrackingFragment);
    }

    @Test
    public void viewOrderShowsTypeAddressItemsSubtotalsTotalAndInstructions() {
        launchSignedInOnOrders();
        tap("14th June 2024, 07:02PM");
        waitForTexts("ID #9001");
        // The address is rendered as comma, newline, then town and postcode; each item shows
        // quantity, name and price, followed by its options and their prices.
        assertShownInOrder("ID #9001", "14 Piccadilly ,\nStoke-on-Trent ST1 5AB",
                "1x", "Margherita", "£8.50", "Deep pan", "£1.00", "Extra cheese", "£0.80", "2x", "Chips", "£5.00");
        ListView items = (ListView) activity.findViewById(R.id.orderItemList);
        items.setSelection(items.getCount() - 1);      // scrolls down to the footer
        // Lets the list lay out the footer rows that the selection brought into view before their
        // texts are read.
        shadowOf(Looper.getMainLooper()).idle();
        // Worked totals: 8.50 + 1.00 + 0.80 + 5.00 = 15.30; 10% of 15.30 is 1.53; 15.30 + 1.50 −
        // 1.53 = 15.27.
        assertShownInOrder("Subtotal", "£15.30", "Delivery Charge", "£1.50", "Online Discount (10%)", "-£1.53",
                "Total", "£15.27", "Ring the bell", "Reorder");

        activity.onBackPressed();
        tap("2nd July 2024, 12:45PM");
        // A collection order shows its type with the customer's name where a delivery order shows
        // the address.
        waitForTexts("ID #9002", "Collection - Jane Doe");
    }

    @Test
    public void reorderReportsTheMissingItemAndOpensTheBasketWithTheRest() {
        launchSignedInOnOrders();
        tap("2nd July 2024, 12:45PM");
        waitForTexts("ID #9002");
        tap("Reorder");
        tap("Yes");     // "Some items in this order are not available now. Reorder the rest?"
        // Polls until the basket fragment is current and lists the remaining item; each check
        // advances the main looper by 200 ms.
        waitUntil("the basket", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));   // the app decodes the menu first
            return BaseActivity.fragment instanceof BasketFragment && find("Hawaiian") != null;
        });
        waitForTexts("1x", "£9.00");
        assertFalse(texts().contains("Veggie Supreme"));
        // The server cart is keyed by the resourceid preference the app saved; only item 103 is
        // left, and the order's collection type is carried over.
        State.Cart cart = server.state().carts.get(GlobalPreferences.getString("resourceid"));
        assertEquals("collection", cart.type);
        assertEquals(1, cart.lines.size());
        assertEquals("103", cart.lines.get(0).item_id);
        // The local basket database holds the same single item as the server cart.
        assertEquals(1, DatabaseOperation.getInstance().getQuantity());
    }

    @Test
    public void reorderOpensTheBasketEvenWhenTheMenuCannotBeRead() {
        launchSignedInOnOrders();
        JsonObject unreadable = new JsonObject();     // a category whose name is no text
        unreadable.add("name", new JsonObject());
        unreadable.add("subcat", new JsonArray());
        synchronized (server.state()) {
            // Appended to the menu the app fetches during reorder, so decoding it fails; the
            // reorder must still reach the basket.
            server.state().menu.add(unreadable);
        }
        tap("2nd July 2024, 12:45PM");
        tap("Reorder");
        tap("Yes");
        waitUntil("the basket", () -> BaseActivity.fragment instanceof BasketFragment && find("Hawaiian") != null);
    }

    @Test
    public void reorderChecksTheStoreIsOpenAndThatSomethingIsLeft() {
        launchSignedInOnOrders();
        tap("2nd July 2024, 12:45PM");
        waitForTexts("ID #9002");
        synchronized (server.state()) {
            // With delivery and collection both closed, reorder is refused on the device before
            // any request is sent.
            server.state().store.getAsJsonObject("store_status").addProperty("delivery", "closed");
            server.state().store.getAsJsonObject("store_status").addProperty("collection", "closed");
        }
        tap("Reorder");
        waitForTexts("Sorry, the takeaway is closed now.");
        assertFalse(server.requestLog.contains("POST orders/reorder"));

        synchronized (server.state()) {
            // Reopening collection lets the store check pass; hiding item 103 online leaves
            // nothing in 9002 to reorder, so the reorder request is made but the cart is never
            // fetched.
            server.state().store.getAsJsonObject("store_status").addProperty("collection", "open");
            server.state().menuItem("103")[0].addProperty("show_online", "0");
        }
        tap("Reorder");
        waitForTexts("None of the items in this order are available now.");
        assertTrue(server.requestLog.contains("POST orders/reorder"));
        assertFalse(server.requestLog.contains("GET cart"));
    }

    @Test
    public void trackingShowsTheStepsTotalPaymentAndCountdownAndFollowsTheStatus() throws Exception {
        launch("Pizzas");
        signIn();
        // Status 1 with 600 s to go: only the confirmed step is filled green.
        pendingOrder("9001", "1", 600);
        openOrders();
        tap("14th June 2024, 07:02PM");
        waitForTexts("Total £15.27", "Cash", "Order confirmed", "Your food is being prepared", "Your food is on the way",
                "Order #9001 complete. Enjoy your meal!");
        assertEquals(GREEN, fill(R.id.orderConfirmLayout));
        assertEquals(WHITE, fill(R.id.orderCookingLayout));
        // The countdown reads minutes:seconds, then a line break and Minutes; any seconds are
        // accepted because time passes before the check.
        waitUntil("the countdown", () -> texts().stream().anyMatch(t -> t.matches("09:\\d\\d\nMinutes")));

        // Status 2.5 with 65 s left: after the pull the cooking step turns green, the countdown
        // starts near 01:05, and the wait lets it tick below a minute while the ready step stays
        // white.
        pendingOrder("9001", "2.5", 65);
        pullToRefresh();
        waitUntil("the cooking step", () -> fill(R.id.orderCookingLayout) == GREEN);
        waitUntil("the countdown's last minute", () -> texts().stream().anyMatch(t -> t.startsWith("00:5")));
        assertEquals(WHITE, fill(R.id.orderReadyLayout));

        // Status 3 is set on the server, then the fragment's polling runnable is run directly
        // instead of waiting for its period.
        server.setOrderStatus("9001", "3");
        Field poll = OrderTrackingFragment.class.getDeclaredField("timerTask");    // what the app runs every 30 s
        // getDeclaredField and setAccessible let the test read the field whatever its access
        // modifier.
        poll.setAccessible(true);
        ((Runnable) poll.get(BaseActivity.fragment)).run();
        waitUntil("the ready step", () -> fill(R.id.orderReadyLayout) == GREEN);
        assertEquals(WHITE, fill(R.id.orderCompleteLayout));

        // From tracking, View order opens the same details screen as tapping a completed order.
        tap("View order");
        waitForTexts("ID #9001", "View Order");
    }

    @Test
    public void trackingAsksForMarketingOptInAndAllowRecordsTheConsent() {
        launch("Pizzas");
        signIn();
        // Status 0 is the case in which the marketing opt-in prompt is expected on the tracking
        // screen.
        pendingOrder("9001", "0", 600);
        openOrders();
        tap("14th June 2024, 07:02PM");
        waitForTexts("I would like to receive offers and news from ProppaPizza.");
        tap("Allow");
        // The consent arrives at the server asynchronously, so the wait polls the server's records
        // under the state lock until one matches customer 101, store 1, policy 3 and OPT-IN.
        waitUntil("the consent", () -> {
            synchronized (server.state()) {
                return server.state().consents.stream().anyMatch(c -> (c.customer_id + " " + c.store_id + " " + c.policy_id
                        + " " + c.action).equals("101 1 3 OPT-IN"));
            }
        });
        // Once consent is recorded, the prompt's Allow button is gone.
        assertTrue(find("Allow") == null);
    }
}
