/*
 * Robolectric tests that drive the menu and basket screens through the AppTestCase helpers
 * (launch, tap, pick, waitForTexts, find) against a stub server whose State holds the menu, store
 * status and carts. Each test changes server.state() before or between steps, then checks visible
 * texts, shared preferences, the server's cart lines and request counts, and the local SQLite
 * basket through DatabaseOperation. Items added on the menu screen live only locally until the
 * basket is opened, which syncs them into a server cart found by the "resourceid" preference. The
 * private helpers at the end build the baskets that several tests share; addFirst signs in and
 * answers the postcode prompt that the first add raises.
 */
package com.t2s.ProppaPizza;

import android.content.Intent;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.t2s.main.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import database.DatabaseOperation;
import stubserver.State;
import utilities.ApplicationStatusService;
import utilities.Utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Issue 3, the menu and basket jobs: menu home, a category's items, order type and postcode, add to basket, open the
 * basket, change quantity / delete, coupon, free gift, special instructions, task removed.
 */
@Config(qualifiers = "h1600dp")
public class MenuBasketTest extends AppTestCase {

    @Test
    public void menuHomeShowsCategoriesTimesAndSearchesThemThenReadsTheMenuBackFromSqlite() {
        // Waits until all three category names are on screen, so the header checks below see a
        // fully loaded menu.
        launch("Pizzas", "Sides", "Drinks");
        assertTrue(texts().containsAll(Arrays.asList("Proppa Pizza", "Delivery: 45 mins", "Collection: 20 mins")));
        assertEquals("10% off", ((TextView) activity.findViewById(R.id.takeaway_discount)).getText().toString());
        // The query filters the category list; with the stub menu only Sides survives "garlic",
        // and an empty query must bring every category back.
        search("garlic");
        waitUntil("only Sides", () -> find("Pizzas") == null && find("Sides") != null);
        search("");
        waitForTexts("Pizzas", "Drinks");

        // a later start (another day): the menu comes back from SQLite, not from the server
        int menuCalls = count("GET menu");
        // Removing this preference is the only change between the two launches, so the equal
        // request count below depends on it.
        prefs().edit().remove("proppapizza|LAST_LOCAL_UPDATED_DATE").commit();
        launch("Pizzas", "Sides", "Drinks");
        assertEquals(menuCalls, count("GET menu"));
    }

    @Test
    public void anEmptyMenuIsAskedForOnceMoreThenShownEmpty() {
        // With an empty menu the app asks once more: the count must reach two and then stay there.
        server.state().menu = new JsonArray();
        launch("Proppa Pizza");
        waitUntil("the menu asked for again", () -> count("GET menu") == 2);
        // waitUntil serves as a plain two-second pause here, giving a third request time to appear
        // before the count is checked.
        long end = System.currentTimeMillis() + 2000;
        waitUntil("two seconds", () -> System.currentTimeMillis() > end);
        assertEquals(2, count("GET menu"));
    }

    @Test
    public void categoryShowsTodaysItemsWithPricesAndOffersAndSearchesThem() {
        // Gives the lower-case English day name, for example "monday"; setting that property to
        // "0" on item 202 is expected to hide it today, which the "not on today" check below
        // relies on.
        String today = java.time.LocalDate.now().getDayOfWeek().name().toLowerCase(java.util.Locale.ENGLISH);
        // menuItem returns an array, and only its first element is changed.
        server.state().menuItem("202")[0].addProperty(today, "0");
        launch("Pizzas");
        pick("Pizzas");
        waitForTexts("Classic Pizzas", "12 inch, stone baked", "Margherita", "£8.50", "Pepperoni", "£9.50", "Buy one get one free");
        assertEquals("Pizzas", ((TextView) activity.headerText).getText().toString());
        search("pep");
        waitUntil("only Pepperoni", () -> find("Margherita") == null && find("Pepperoni") != null);
        // Back returns to the category list so that another category can be picked.
        activity.onBackPressed();
        idle();
        pick("Sides");
        waitForTexts("Garlic Bread");
        assertTrue("not on today", find("Chips") == null);
        // Chicken Wings does show once the order type is switched to collection (see the
        // order-type test), so its absence here shows that items are filtered by order type.
        assertTrue("collection only, not for delivery", find("Chicken Wings") == null);
    }

    @Test
    public void aSectionShownInARecycledHeadingKeepsItsDescription() {
        // Category 1 is Sides; a deep copy of category 2's first section is appended so that Sides
        // gains a second heading without the two categories sharing one JsonElement.
        JsonArray sides = server.state().menu.get(1).getAsJsonObject().getAsJsonArray("subcat");
        sides.add(server.state().menu.get(2).getAsJsonObject().getAsJsonArray("subcat").get(0).deepCopy());
        launch("Pizzas");
        pick("Sides");
        waitForTexts("Garlic Bread", "Soft Drinks", "330ml cans");
        // Narrowing the list to Cola rebinds the rows, and the section's description "330ml cans"
        // must still be shown under its heading.
        search("cola");
        waitUntil("only Cola", () -> find("Garlic Bread") == null && find("Cola") != null);
        waitForTexts("Soft Drinks", "330ml cans");
    }

    @Test
    public void orderTypeDialogAsksThePostcodeForDeliveryAndCollectionReloadsTheMenu() {
        launch("Pizzas");
        // With no order type chosen yet, tapping Basket opens the order-type dialog.
        tap("Basket");
        tap("Delivery");
        // "x1" has two characters, under the three-character minimum, so the dialog stays open and
        // its EditText carries the error.
        enterPostcode("x1");
        assertEquals("a postcode under three letters is refused", "Postcode must be at least 3 characters",
                String.valueOf(first(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), EditText.class).getError()));
        enterPostcode("st1 5ab");
        // The stored value shows "st1" kept as typed and the part after the space upper-cased.
        assertEquals("st1 5AB", prefs().getString("postcode", ""));
        waitForTexts("Delivery");

        // The button now reads "Delivery"; tapping it reopens the order-type choice.
        tap("Delivery");
        tap("Collection");
        waitForTexts("Pizzas", "Collection");
        assertEquals("collection", prefs().getString("ordertype", ""));
        pick("Sides");
        // Chicken Wings, absent under delivery, is listed at £4.95 once the menu has been reloaded
        // for collection.
        waitForTexts("Chicken Wings", "£4.95");
    }

    @Test
    public void closedDeliveryOffersCollectionAndAClosedStoreShowsItsMessage() {
        // With delivery closed, the first add asks whether to switch the order type.
        server.state().store.getAsJsonObject("store_status").addProperty("delivery", "closed");
        addFirst("Hawaiian");
        waitForTexts("Delivery is closed at the moment. Would you like to switch your order type?");
        // Accepting the switch stores "collection" and the header shows delivery as closed.
        tap("Okay");
        waitForTexts("Pizzas", "Delivery: Closed", "Collection: 20 mins", "Collection");
        assertEquals("collection", prefs().getString("ordertype", ""));

        // Once both order types are closed, tapping the order type shows the store's
        // online_closed_message text.
        server.state().store.getAsJsonObject("store_status").addProperty("collection", "closed");
        server.state().store.addProperty("online_closed_message", "Closed today, open tomorrow from 11:30");
        launch("Pizzas", "Collection: Closed");
        tap("Collection");
        waitForTexts("Closed today, open tomorrow from 11:30");
    }

    @Test
    public void addingItemsWalksTheAddOnGroupsAndUpdatesTheRowAndTheBottomBar() {
        // Margherita has two add-on groups: Next moves to the following group and Complete closes
        // the dialog.
        addFirst("Margherita");
        waitForTexts("Choose your base", "Deep pan", "£1.00");
        pick("Deep pan");
        tap("Next");
        waitForTexts("Extra toppings", "Extra cheese", "Mushrooms", "No", "Less");
        pick("Extra cheese");
        // "Less" applies to the add-on picked after it, so Mushrooms becomes "Less Mushrooms"
        // while Extra cheese stays plain (the cart later shows NONE and LESS).
        tap("Less");
        pick("Mushrooms");
        waitForTexts("Less Mushrooms");
        tap("Complete");
        assertEquals("1", rowText("Margherita", R.id.itemCount));
        waitForTexts("1 Items | £10.90");

        // Each tap adds one £9.00 Hawaiian: £10.90 + 2 × £9.00 = £28.90 for three items.
        tapOnRow("Hawaiian", R.id.itemAdd);
        tapOnRow("Hawaiian", R.id.itemAdd);
        assertEquals("2", rowText("Hawaiian", R.id.itemCount));
        waitForTexts("3 Items | £28.90");
        // A plain item can be removed straight from the row: £28.90 − £9.00 = £19.90 for two
        // items.
        tapOnRow("Hawaiian", R.id.itemRemove);
        assertTrue("a plain item has no add-on variants to choose from", find("This item has add-ons in your basket. Please change it from the basket.") == null);
        assertEquals("1", rowText("Hawaiian", R.id.itemCount));
        waitForTexts("2 Items | £19.90");
        // The server cart has no lines yet, because the menu screen only changes the local basket.
        assertEquals(0, server.state().carts.values().iterator().next().lines.size());
    }

    @Test
    public void goingBackFromAnAddOnStepDropsTheChoicesMadeThere() {
        // Giving options 12 and 13 different next_move values means that choosing another option
        // after going back leads to a different next group.
        server.state().option("12").addProperty("next_move", "2");
        server.state().option("13").addProperty("next_move", "3");
        addFirst("Margherita");
        pick("Deep pan");
        tap("Next");
        pick("Extra cheese");
        // back_lay in the latest dialog returns to the previous add-on step.
        ShadowDialog.getLatestDialog().findViewById(R.id.back_lay).performClick();
        idle();
        pick("Stuffed crust");
        tap("Next");
        pick("Garlic mayo");
        tap("Complete");
        // The total no longer carries the extra cheese picked on the step that was left, so that
        // choice was dropped.
        waitForTexts("1 Items | £11.00");
    }

    @Test
    public void removingOneOfAnItemWithAddOnsKeepsItsAddOnsInTheTotal() {
        // The first add is a £9.00 Hawaiian; back returns to the categories so Sides can be
        // picked.
        addFirst("Hawaiian");
        activity.onBackPressed();
        idle();
        pick("Sides");
        // Each pass adds one Garlic Bread through its own add-on dialog, both with BBQ sauce.
        for (int i = 0; i < 2; i++) {
            tapOnRow("Garlic Bread", R.id.itemAdd);
            pick("BBQ sauce");
            tap("Complete");
        }
        // £17.00 − £9.00 leaves £8.00 for two breads with sauce, or £4.00 each; removing one must
        // give £13.00, so the sauce leaves with its bread.
        waitForTexts("3 Items | £17.00");
        tapOnRow("Garlic Bread", R.id.itemRemove);
        waitForTexts("2 Items | £13.00");
    }

    @Test
    public void openingTheBasketSyncsTheLocalCartAndShowsTheServersLinesAndTotals() {
        // The expected totals are subtotal £19.30, 10% discount £1.93 and delivery £1.50: 19.30 −
        // 1.93 + 1.50 = £18.87.
        openBasketWithMargheritaAndHawaiian();
        waitForTexts("Margherita", "Deep pan", "£1.00", "Extra cheese", "£0.80", "Less Mushrooms", "Hawaiian", "£9.00",
                "Subtotal", "£19.30", "Online Discount (10%)", "-£1.93", "Delivery Charge", "£1.50", "£18.87");
        State.Cart cart = cart();
        assertEquals("to", cart.type);
        assertEquals("101", cart.customer_id);
        assertEquals(2, cart.lines.size());
        assertEquals("Deep pan/NONE Extra cheese/NONE Less Mushrooms/LESS ", addons(line(cart, "Margherita")));
        assertEquals(1, line(cart, "Hawaiian").quantity);
        // After a successful sync SQLite holds nothing more that needs sending to the server.
        assertEquals(0, DatabaseOperation.getInstance().getItemTobeUpdateToServer().size());

        // one more of a line already on the server: the sync sends its new quantity
        activity.onBackPressed();
        // The second Hawaiian is added locally; tapping the bar reopens the basket and syncs
        // again, giving subtotal £19.30 + £9.00 = £28.30.
        tapOnRow("Hawaiian", R.id.itemAdd);
        tap("3 Items | £28.90");
        waitForTexts("2x", "£18.00", "£28.30");
        assertEquals(2, line(cart, "Hawaiian").quantity);
        // One PUT on cart/item shows that the existing line's quantity was updated rather than a
        // new line being added.
        assertEquals(1, count("PUT cart/item"));
    }

    @Test
    public void quantityDialogAndSwipeDeleteUpdateServerAndSqliteAndEmptyingReturnsToTheMenu() {
        openBasketWithMargheritaAndHawaiian();
        // Tapping a basket line opens its quantity dialog, priced per unit.
        pick("Hawaiian");
        waitForTexts("Total: £9.00", "Update Basket");
        tap("+");
        waitForTexts("Total: £18.00");
        tap("Update Basket");
        // £28.30 less 10% (£2.83) gives £25.47, above the £25 threshold, so no delivery charge is
        // added.
        waitForTexts("2x", "£18.00", "£28.30", "-£2.83", "£25.47");
        assertTrue("free delivery above £25", find("Delivery Charge") == null);
        State.Cart cart = cart();
        assertEquals(2, line(cart, "Hawaiian").quantity);
        // The SQLite quantity counts units, not lines: 1 Margherita + 2 Hawaiian = 3.
        assertEquals(3, DatabaseOperation.getInstance().getQuantity());

        swipeAndDelete("Margherita");
        // Two Hawaiian remain: £18.00 − £1.80 + £1.50 delivery = £17.70.
        waitUntil("the Margherita line gone", () -> find("Margherita") == null && find("£17.70") != null);
        assertEquals(1, cart.lines.size());
        assertEquals(2, DatabaseOperation.getInstance().getQuantity());
        swipeAndDelete("Hawaiian");
        waitForTexts("Pizzas", "Drinks");
        assertTrue(cart.lines.isEmpty());
        // Deleting the last line removes the whole cart with a single DELETE, and the screen
        // returns to the menu.
        assertEquals(1, count("DELETE cart"));
        assertEquals(0, DatabaseOperation.getInstance().getQuantity());
    }

    @Test
    public void raisingAnOfferLineAddsItsUnitsAsNewLinesThatTheServerPricesFree() {
        // Pepperoni carries the "Buy one get one free" offer; the second group is skipped with
        // Next and Complete.
        addFirst("Pepperoni");
        pick("Thin crust");
        tap("Next");
        tap("Complete");
        tap("1 Items | £9.50");
        // £9.50 is below the £10.00 delivery minimum, so the basket shows the notice.
        waitForTexts("Review Basket", "The minimum order for delivery is £10.00.");
        pick("Pepperoni");
        tap("+");
        tap("Update Basket");
        waitForTexts("Buy one get one free", "Free");
        State.Cart cart = cart();
        assertEquals(2, cart.lines.size());
        // Prices are in pence: the two lines add up to one Pepperoni's 950, so the extra unit
        // became its own line priced free.
        assertEquals(950, cart.lines.get(0).price + cart.lines.get(1).price);
        assertEquals(2, DatabaseOperation.getInstance().getQuantity());
    }

    @Test
    public void couponIsCheckedLocallyThenByTheServerAppliedAndRemoved() {
        openBasketWithMargheritaAndHawaiian();
        activity.findViewById(R.id.coupon_ed).performClick();
        EditText code = (EditText) ShadowDialog.getLatestDialog().findViewById(R.id.coupon_dialoged);
        // Both "ab" (too short) and " " (blank) are refused locally, so no lookup request is made.
        code.setText("ab");
        tap("Apply");
        assertEquals("Coupon code must be at least 3 characters", String.valueOf(code.getError()));
        code.setText(" ");
        tap("Apply");
        assertEquals("Please enter a valid coupon code", String.valueOf(code.getError()));
        assertEquals(0, count("GET coupon/lookup"));

        code.setText("NOPE10");
        tap("Apply");
        // An unknown code leaves the coupon preference empty.
        waitForTexts("Sorry, this coupon code is not valid.");
        assertEquals("", prefs().getString("coupon", ""));

        // The test goes on using the EditText found earlier, so the reopened coupon dialog is
        // expected to be the same instance.
        activity.findViewById(R.id.coupon_ed).performClick();
        code.setText("welcome20");
        tap("Apply");
        // The code is upper-cased; 20% of £19.30 is £3.86, and 19.30 − 3.86 + 1.50 = £16.94, with
        // the coupon taking the place of the 10% online discount.
        waitForTexts("Coupon (WELCOME20)", "-£3.86", "£16.94", "WELCOME20");
        assertTrue(find("Online Discount (10%)") == null);
        assertEquals("WELCOME20", cart().coupon);

        // Clearing the coupon brings back the online discount and the £18.87 total, and empties
        // the coupon on the server cart.
        activity.findViewById(R.id.clearCoupon).performClick();
        waitForTexts("Online Discount (10%)", "£18.87");
        assertEquals("", cart().coupon);
    }

    @Test
    public void aQualifyingBasketOffersTheFreeGiftAndAddsTheChosenOne() {
        openFreeGiftChoice();
        pick("Free Garlic Bread");
        waitForTexts("Choose a dip");
        pick("Garlic mayo");
        tap("Complete");
        // The gift itself is free, but its chosen dip is still charged at £0.50.
        waitForTexts("Free Garlic Bread", "Garlic mayo", "£0.50");
        // Once a gift is in the basket, the link to choose another is gone.
        assertTrue("one free gift per basket", find("Choose your free item") == null);
        State.Line gift = line(cart(), "Free Garlic Bread");
        assertTrue(gift.free);
        assertEquals("Garlic mayo/NONE ", addons(gift));
    }

    @Test
    public void aFreeGiftWithoutANameIsLeftOutAndTheOneTappedIsAdded() {
        // Item 901 gets an empty name, so the chooser must leave it out while still listing Free
        // Cola.
        server.state().menuItem("901")[0].addProperty("name", "");
        openFreeGiftChoice();
        pick("Free Cola");
        waitUntil("the free cola in the cart", () -> line(cart(), "Free Cola") != null);
        assertTrue(line(cart(), "Free Cola").free);
    }

    @Test
    public void specialInstructionsAreKeptWhenLeavingAndReopeningTheBasket() {
        openBasketWithMargheritaAndHawaiian();
        activity.findViewById(R.id.instructions_ed).performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.instructions_ed_dialog)).setText("Ring the bell twice ");
        tap("Save");
        waitForTexts("Ring the bell twice");
        activity.onBackPressed();
        idle();
        assertEquals("Ring the bell twice", prefs().getString("user_comment", ""));
        // The bar now shows the server's £18.87 total from the earlier sync.
        tap("2 Items | £18.87");
        waitForTexts("Review Basket", "Ring the bell twice");
    }

    @Test
    public void removingTheTaskEmptiesTheLocalBasket() {
        addFirst("Hawaiian");
        waitForTexts("1 Items | £9.00");
        // Adding the first item started ApplicationStatusService; the test builds that service
        // from the same intent.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(ApplicationStatusService.class.getName(), started.getComponent().getClassName());
        ServiceController<ApplicationStatusService> service = Robolectric.buildService(ApplicationStatusService.class, started).create();
        // Removing the task makes the service empty the SQLite basket, clear resourceid and stop
        // itself.
        service.get().onTaskRemoved(started);
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        service.destroy();
        assertEquals(0, DatabaseOperation.getInstance().getQuantity());
        assertEquals("", prefs().getString("resourceid", ""));
    }

    @Test
    public void basketSyncFailuresCloseTheSpinnerAndSayWhy() {
        addFirst("Hawaiian");
        // Item 103 is taken offline after being added locally, so the basket sync reports that it
        // could not be added.
        server.state().menuItem("103")[0].addProperty("show_online", "0");
        tap("1 Items | £9.00");
        waitForTexts("Some items could not be added to your basket. Please try again.");
        tap("Ok");
        waitForTexts("Pizzas", "Basket");
        // After the failed sync the local basket is empty again.
        assertEquals(0, DatabaseOperation.getInstance().getQuantity());

        pick("Pizzas");
        tapOnRow("Margherita", R.id.itemAdd);
        pick("Thin crust");
        tap("Next");
        tap("Complete");
        // A blank resourceid means the next basket open has no existing cart; with the server
        // stopped, that sync fails with the network message.
        prefs().edit().putString("resourceid", "").commit();
        server.stop();
        tap("1 Items | £8.50");
        waitForTexts("Unable to reach the server. Please try again.");
        assertFalse("the spinner is closed", Utility.mProgressDialog.isShowing());
    }

    // ---- helpers ----

    /** Three pizzas reach the free-gift threshold: opens the basket and its free-gift choice. */
    private void openFreeGiftChoice() {
        addFirst("Hawaiian");
        tapOnRow("Hawaiian", R.id.itemAdd);
        tapOnRow("Hawaiian", R.id.itemAdd);
        // Three Hawaiian at £9.00 each give the £27.00 that offers the free-gift choice.
        tap("3 Items | £27.00");
        tap("Choose your free item");
        waitForTexts("Select your free item", "Free Cola");
    }

    private void openBasketWithMargheritaAndHawaiian() {
        // Builds the same £10.90 Margherita as the add-on test, then adds a £9.00 Hawaiian for the
        // £19.90 total on the bar.
        addFirst("Margherita");
        pick("Deep pan");
        tap("Next");
        pick("Extra cheese");
        tap("Less");
        pick("Mushrooms");
        tap("Complete");
        tapOnRow("Hawaiian", R.id.itemAdd);
        tap("2 Items | £19.90");
        waitForTexts("Review Basket", "Hawaiian");
    }

    /** Launches the app signed in and adds the first item from Pizzas (answering the postcode prompt). */
    private void addFirst(String item) {
        // Signing in before the first add lets the basket sync attach the customer id; the add
        // then raises the postcode prompt.
        launch("Pizzas");
        signIn();
        pick("Pizzas");
        tapOnRow(item, R.id.itemAdd);
        enterPostcode("ST1 5AB");
    }

    private void enterPostcode(String postcode) {
        // Waits for the prompt's text first, since the latest alert dialog is only right once it
        // is shown.
        waitForTexts("Please enter a valid postcode");
        first(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), EditText.class).setText(postcode);
        tap("Okay");
    }

    private State.Cart cart() {
        // Server carts are keyed by the resourceid preference, so this returns null until the
        // basket has been synced.
        return server.state().carts.get(prefs().getString("resourceid", ""));
    }

    private static State.Line line(State.Cart cart, String name) {
        // Returns the first line whose name matches exactly, or null when there is none.
        for (State.Line line : cart.lines)
            if (line.name.equals(name))
                return line;
        return null;
    }

    private static String addons(State.Line line) {
        // Builds "name/MODIFIER " for each add-on, trailing space included, for example "Garlic
        // mayo/NONE ".
        StringBuilder s = new StringBuilder();
        for (State.LineAddon a : line.addons)
            s.append(a.name).append('/').append(a.modifier).append(' ');
        return s.toString();
    }

    /** Taps a button (R.id.itemAdd / itemRemove) on the menu row of this item. */
    private void tapOnRow(String item, int id) {
        // idle runs the UI work posted by the click before the next step reads the screen.
        row(item).findViewById(id).performClick();
        idle();
    }

    private String rowText(String item, int id) {
        return ((TextView) row(item).findViewById(id)).getText().toString();
    }

    private void search(String text) {
        SearchView searchView = first(activity.getWindow().getDecorView(), SearchView.class);
        // The view must be expanded before setQuery; passing false filters as if typed, without
        // submitting.
        searchView.setIconified(false);
        searchView.setQuery(text, false);
        idle();
    }

}
