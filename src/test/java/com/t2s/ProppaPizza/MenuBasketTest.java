package com.t2s.ProppaPizza;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.t2s.main.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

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
        launch("Pizzas", "Sides", "Drinks");
        assertTrue(texts().containsAll(java.util.Arrays.asList("Proppa Pizza", "Delivery: 45 mins", "Collection: 20 mins")));
        assertEquals("10% off", ((TextView) activity.findViewById(R.id.takeaway_discount)).getText().toString());
        search("garlic");
        waitUntil("only Sides", () -> find("Pizzas") == null && find("Sides") != null);
        search("");
        waitForTexts("Pizzas", "Drinks");

        // a later start (another day): the menu comes back from SQLite, not from the server
        int menuCalls = count("GET menu");
        prefs().edit().remove("proppapizza|LAST_LOCAL_UPDATED_DATE").commit();
        launch("Pizzas", "Sides", "Drinks");
        assertEquals(menuCalls, count("GET menu"));
    }

    @Test
    public void categoryShowsTodaysItemsWithPricesAndOffersAndSearchesThem() {
        launch("Pizzas");
        pick("Pizzas");
        waitForTexts("Classic Pizzas", "12 inch, stone baked", "Margherita", "£8.50", "Pepperoni", "£9.50", "Buy one get one free");
        assertEquals("Pizzas", ((TextView) activity.headerText).getText().toString());
        search("pep");
        waitUntil("only Pepperoni", () -> find("Margherita") == null && find("Pepperoni") != null);
        activity.onBackPressed();
        idle();
        pick("Sides");
        waitForTexts("Garlic Bread", "Chips");
        assertTrue("collection only, not for delivery", find("Chicken Wings") == null);
    }

    @Test
    public void orderTypeDialogAsksThePostcodeForDeliveryAndCollectionReloadsTheMenu() {
        launch("Pizzas");
        tap("Basket");
        tap("Delivery");
        waitForTexts("Please enter a valid postcode");
        EditText postcode = dialogEdit();
        postcode.setText("x1");
        dialogButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue("a postcode under three letters is refused", postcode.getError() != null);
        postcode.setText("st1 5ab");
        dialogButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("st1 5AB", prefs().getString("postcode", ""));
        waitForTexts("Delivery");

        tap("Delivery");
        tap("Collection");
        waitForTexts("Pizzas", "Collection");
        assertEquals("collection", prefs().getString("ordertype", ""));
        pick("Sides");
        waitForTexts("Chicken Wings", "£4.95");
    }

    @Test
    public void closedDeliveryOffersCollectionAndAClosedStoreShowsItsMessage() {
        server.state().store.getAsJsonObject("store_status").addProperty("delivery", "closed");
        launch("Pizzas", "Delivery: Closed", "Collection: 20 mins");
        pick("Pizzas");
        tapOnRow("Hawaiian", R.id.itemAdd);
        enterPostcode("ST1 5AB");
        waitForTexts("Delivery is closed at the moment. Would you like to switch your order type?");
        tap("Okay");
        waitForTexts("Pizzas", "Collection");
        assertEquals("collection", prefs().getString("ordertype", ""));

        server.state().store.getAsJsonObject("store_status").addProperty("collection", "closed");
        server.state().store.addProperty("online_closed_message", "Closed today, open tomorrow from 11:30");
        launch("Pizzas", "Collection: Closed");
        tap("Collection");
        waitForTexts("Closed today, open tomorrow from 11:30");
    }

    @Test
    public void addingItemsWalksTheAddOnGroupsAndUpdatesTheRowAndTheBottomBar() {
        launch("Pizzas");
        pick("Pizzas");
        tapOnRow("Margherita", R.id.itemAdd);
        enterPostcode("ST1 5AB");
        waitForTexts("Choose your base", "Deep pan", "£1.00");
        pick("Deep pan");
        tap("Next");
        waitForTexts("Extra toppings", "Extra cheese", "Mushrooms", "No", "Less");
        pick("Extra cheese");
        tap("Less");
        pick("Mushrooms");
        waitForTexts("Less Mushrooms");
        tap("Complete");
        assertEquals("1", rowText("Margherita", R.id.itemCount));
        waitForTexts("1 Items | £10.90");

        tapOnRow("Hawaiian", R.id.itemAdd);
        tapOnRow("Hawaiian", R.id.itemAdd);
        assertEquals("2", rowText("Hawaiian", R.id.itemCount));
        waitForTexts("3 Items | £28.90");
        tapOnRow("Hawaiian", R.id.itemRemove);
        assertTrue("a plain item has no add-on variants to choose from", find("This item has add-ons in your basket. Please change it from the basket.") == null);
        assertEquals("1", rowText("Hawaiian", R.id.itemCount));
        waitForTexts("2 Items | £19.90");
        assertEquals(0, server.state().carts.values().iterator().next().lines.size());
    }

    // ---- helpers ----

    private void enterPostcode(String postcode) {
        waitForTexts("Please enter a valid postcode");
        dialogEdit().setText(postcode);
        dialogButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    private String rowText(String item, int id) {
        View row = find(item);
        while (!(row.getParent() instanceof AdapterView))
            row = (View) row.getParent();
        return ((TextView) row.findViewById(id)).getText().toString();
    }


    private SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("com.t2s.ProppaPizza", Context.MODE_PRIVATE);
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private int count(String request) {
        int n = 0;
        for (String r : server.requestLog.toArray(new String[0]))
            if (r.equals(request))
                n++;
        return n;
    }

    /** Picks the list row (ListView / dialog list) that shows this text. */
    private void pick(String text) {
        waitForTexts(text);
        View row = find(text);
        while (!(row.getParent() instanceof AdapterView))
            row = (View) row.getParent();
        AdapterView<?> list = (AdapterView<?>) row.getParent();
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        idle();
    }

    /** Taps a button (R.id.itemAdd / itemRemove) on the menu row of this item. */
    private void tapOnRow(String item, int id) {
        waitForTexts(item);
        View row = find(item);
        while (!(row.getParent() instanceof AdapterView))
            row = (View) row.getParent();
        row.findViewById(id).performClick();
        idle();
    }

    private void search(String text) {
        SearchView searchView = searchView(activity.getWindow().getDecorView());
        searchView.setIconified(false);
        searchView.setQuery(text, false);
        idle();
    }

    private static SearchView searchView(View view) {
        if (view instanceof SearchView && view.isShown())
            return (SearchView) view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                SearchView found = searchView(((ViewGroup) view).getChildAt(i));
                if (found != null)
                    return found;
            }
        return null;
    }

    private static android.widget.Button dialogButton(int which) {
        return ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(which);
    }

    private static EditText dialogEdit() {
        return findEdit(ShadowAlertDialog.getLatestDialog().getWindow().getDecorView());
    }

    private static EditText findEdit(View view) {
        if (view instanceof EditText)
            return (EditText) view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = findEdit(((ViewGroup) view).getChildAt(i));
                if (found != null)
                    return found;
            }
        return null;
    }
}
