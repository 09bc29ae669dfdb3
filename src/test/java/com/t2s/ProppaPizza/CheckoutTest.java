/*
 * Drives the checkout from the basket through the details screen, review and payment. Each step is
 * checked on the screen and in the server's carts, orders, users and request log, as well as in
 * the app's prefs and local basket database. The private helpers build on one another: openBasket
 * enters a postcode and adds two Hawaiians, and openDetails, openReview and openPayment each go
 * one screen further; openCollectionBasket builds a collection basket instead. The cart under test
 * is found through the resourceid pref, which a finished payment empties, so tests read it first.
 * The card page is driven by hand: its link is read from the served HTML and passed through the
 * WebView's client.
 */
package com.t2s.ProppaPizza;

import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CompoundButton;
import android.widget.EditText;

import androidx.test.platform.app.InstrumentationRegistry;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.t2s.main.BaseActivity;
import com.t2s.main.R;

import org.junit.After;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import database.DatabaseOperation;
import stubserver.State;
import uifragment.InformationFragment;
import uifragment.LoginFragment;
import uifragment.MenuListFragment;
import uifragment.OrderTrackingFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Issue 4, the checkout and payment jobs: the details screen, continue, pick the delivery address, review, pay cash,
 * pay by card through the stand-in's payment page (and cancel), remember card. The seeded user jane has addresses 501
 * (primary, ST1 5AB) and 502 (ST4 2DE); the store delivers to ST1 and ST4.
 */
@Config(qualifiers = "h1600dp")
public class CheckoutTest extends AppTestCase {

    /** Leaves the app, so the tracking screen's timers stop with it. */
    @After
    public void leaveApp() {
        // The null check skips this when a test failed before launch set the activity.
        if (activity != null) {
            InstrumentationRegistry.getInstrumentation().callActivityOnPause(activity);
            InstrumentationRegistry.getInstrumentation().callActivityOnStop(activity);
        }
    }

    @Test
    public void detailsShowTheCustomerAndThePrimaryAddressElseTheFirst() {
        server.state().addresses.get(501).is_primary = "NO";
        // Swapping the primary flag shows the details screen follows is_primary rather than list
        // order.
        server.state().addresses.get(502).is_primary = "YES";
        openDetails("Delivery", "3 Church Street", "Stoke", "ST4 2DE");
        waitForTexts("Jane Doe", "07700900123", "jane@example.com", "Change", "Confirm");
        assertTrue(((CompoundButton) activity.findViewById(R.id.deliverybtn_address)).isChecked());

        // With neither address primary, the details screen falls back to the first one, 501.
        server.state().addresses.get(502).is_primary = "NO";
        // Going back and on again builds a new details screen that reads the addresses afresh.
        activity.onBackPressed();
        tap("Next");
        waitForTexts("14 Piccadilly", "Stoke-on-Trent", "ST1 5AB");
    }

    @Test
    public void anExpiredSessionOnTheDetailsScreenLeadsToTheLoginScreen() {
        openDetails("14 Piccadilly");
        // With every token gone, the server rejects the app's stored token on the next request.
        server.state().tokens.clear();
        tap("Confirm");
        tap("Ok", "Your session has expired. Please login again.");
        waitUntil("the login screen", () -> BaseActivity.fragment instanceof LoginFragment);
        // The stored token is cleared, and the cart never received customer details because the
        // PUT was refused.
        assertEquals("", prefs().getString("user_token", ""));
        assertTrue(cart().customer.isEmpty());
    }

    @Test
    public void switchingToDeliveryRemovesTheItemsOnlyOfferedForCollection() {
        // Hawaiian plus the collection-only Chicken Wings, so one of the two lines is not offered
        // for delivery.
        openCollectionBasket("Hawaiian");
        tap("Delivery");
        tap("Okay", "1 items in your basket are not available for delivery and will be removed. Continue?");
        // The local basket changes first; the wait covers the server cart catching up to one line.
        waitUntil("the server cart synced", () -> cart().lines.size() == 1);
        assertEquals("Hawaiian", cart().lines.get(0).name);
        assertEquals(1, DatabaseOperation.getInstance().getQuantity());
        assertEquals("delivery", prefs().getString("ordertype", ""));
        // After the switch, the details screen shows the primary delivery address.
        waitForTexts("14 Piccadilly", "ST1 5AB");
        assertTrue(BaseActivity.fragment instanceof InformationFragment);
    }

    @Test
    public void aSubCategoryWithoutItemsStillLetsSwitchingFindTheItemsNotOffered() {
        // A copy of the first sub-category of menu entry 2 is appended with its "items" key
        // removed, so the search for items not offered must cope with a sub-category that has no
        // item list.
        JsonArray drinks = server.state().menu.get(2).getAsJsonObject().getAsJsonArray("subcat");
        JsonObject comingSoon = drinks.get(0).getAsJsonObject().deepCopy();
        comingSoon.remove("items");
        comingSoon.addProperty("name", "Coming soon");
        drinks.add(comingSoon);
        openCollectionBasket("Hawaiian");
        tap("Delivery");
        tap("Okay", "1 items in your basket are not available for delivery and will be removed. Continue?");
        waitUntil("the server cart synced", () -> cart().lines.size() == 1);
    }

    @Test
    public void collectionContinuesWithoutAnAddressAndSwitchingWithNothingOfferedEmptiesTheBasket() {
        // null means no pizza, so only Chicken Wings is in the basket.
        openCollectionBasket(null);
        tap("Confirm");
        waitForTexts("Review Order", "Collection", "Chicken Wings");
        State.Cart cart = cart();
        assertEquals("collection", cart.type);
        // For collection the postcode is sent empty, and no postcode lookup is made.
        assertEquals("", cart.customer.get("postcode"));
        assertFalse(server.requestLog.contains("GET postcode/lookup"));

        activity.onBackPressed();
        tap("Delivery");
        // Every line is collection-only, so the app offers to clear the whole basket instead of
        // removing some lines.
        tap("Yes", "All items in your basket are not available for delivery. Your basket will be cleared.");
        waitUntil("the menu", () -> BaseActivity.fragment instanceof MenuListFragment);
        // cart is the object fetched before the switch, so this checks that the server emptied
        // that same cart's lines.
        assertTrue(cart.lines.isEmpty());
        assertEquals(0, DatabaseOperation.getInstance().getQuantity());
        assertEquals("delivery", prefs().getString("ordertype", ""));
    }

    @Test
    public void continueChecksThePostcodePutsTheDetailsAndInstructionsOnTheCartAndOpensTheReview() {
        openBasket();
        // The instructions field opens a dialog; the text goes into the dialog's field, and Save
        // copies it to the basket.
        activity.findViewById(R.id.instructions_ed).performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.instructions_ed_dialog)).setText("Ring the bell twice");
        tap("Save");
        tap("Next");
        waitForTexts("14 Piccadilly");
        tap("Confirm");
        waitForTexts("Review Order", "Ring the bell twice");
        int lookup = server.requestLog.indexOf("GET postcode/lookup");
        // indexOf gives -1 when absent, so the lookup must both happen and come before the details
        // are put on the cart.
        assertTrue(lookup >= 0 && lookup < server.requestLog.indexOf("PUT cart/customer"));
        State.Cart cart = cart();
        // The whole customer map is compared as one string, so the order in which its keys print
        // matters as well.
        assertEquals("{first_name=Jane, last_name=Doe, email=jane@example.com, phone=07700900123, house_number=14, flat=, "
                + "address_line1=Piccadilly, address_line2=Stoke-on-Trent, postcode=ST1 5AB}", cart.customer.toString());
        assertEquals("Ring the bell twice", cart.comments);
        // A delivery order is stored with type "to".
        assertEquals("to", cart.type);
    }

    @Test
    public void changePicksTheDeliveryAddressThatTheOrderThenUses() {
        openDetails("14 Piccadilly");
        tap("Change");
        waitForTexts("3 Church Street");
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.addressList);
        // Row 1 is address 502, in Stoke ST4 2DE.
        list.getLayoutManager().findViewByPosition(1).findViewById(R.id.addressContentLayout).performClick();
        waitForTexts("Information", "3 Church Street", "Stoke", "ST4 2DE");
        tap("Confirm");
        // The review puts the flat before the house number; delivery to ST4 costs £2.50, against
        // £1.50 for ST1.
        waitForTexts("Review Order", "Flat 2, 3 Church Street\nStoke ST4 2DE", "Delivery Charge", "£2.50");
        assertEquals("ST4 2DE", cart().customer.get("postcode"));
        assertEquals("Flat 2", cart().customer.get("flat"));
        // £18.00 subtotal + £2.50 delivery - £1.80 online discount = £18.70.
        waitForTexts("Total", "£18.70", "2 Items | £18.70");
    }

    @Test
    public void reviewShowsTheOrdersLinesAndTotalsThenThePaymentOptions() {
        openReview();
        // Two Hawaiians make £18.00; £18.00 + £1.50 delivery - £1.80 (10% of the subtotal) =
        // £17.70.
        waitForTexts("Delivery", "14 Piccadilly\nStoke-on-Trent ST1 5AB", "2x", "Hawaiian",
                "£18.00", "Subtotal", "Delivery Charge", "£1.50", "Online Discount (10%)", "-£1.80", "Total", "£17.70");
        tap("Next");
        waitForTexts("Payment Options", "Card", "Cash");
        // Card is the preselected payment option.
        assertTrue(((CompoundButton) activity.findViewById(R.id.card_radio)).isChecked());
    }

    @Test
    public void payingCashConfirmsTheOrderClearsTheBasketAndOpensItsTracking() {
        openPayment();
        // The cart id is read before paying, because a finished order empties the resourceid pref.
        String cartId = prefs().getString("resourceid", "");
        tap("Cash");
        tap("Finish");
        waitUntil("the tracking screen", () -> BaseActivity.fragment instanceof OrderTrackingFragment);
        State.Order order = server.state().orders.get(cartId);
        // The order's payment field is "0" for cash; the card test expects "1".
        assertEquals("0", order.payment);
        assertEquals("ordered", server.state().carts.get(cartId).status);
        waitForTexts("Total £17.70", "Cash", "Order #" + cartId + " complete. Enjoy your meal!");
        assertEquals(0, DatabaseOperation.getInstance().getQuantity());
        assertEquals("", prefs().getString("resourceid", ""));
    }

    @Test
    public void payingOnTheCardPageConfirmsTheOrderAndOpensItsTracking() throws Exception {
        openPayment();
        String cartId = prefs().getString("resourceid", "");
        // "pay" is the id of the link to follow on the card page.
        followPaymentLink("pay");
        waitUntil("the tracking screen", () -> BaseActivity.fragment instanceof OrderTrackingFragment);
        assertEquals("1", server.state().orders.get(cartId).payment);
        waitForTexts("Total £17.70", "Card");
        assertEquals(0, DatabaseOperation.getInstance().getQuantity());
        assertEquals("", prefs().getString("resourceid", ""));
    }

    @Test
    public void cancellingOnTheCardPageEmptiesTheCartAndReturnsToTheMenu() throws Exception {
        openPayment();
        // The cart object is kept before cancelling, since cart() looks it up by a pref the cancel
        // may empty.
        State.Cart cart = cart();
        followPaymentLink("cancel");
        waitUntil("the menu", () -> BaseActivity.fragment instanceof MenuListFragment);
        waitForTexts("Pizzas");
        waitUntil("the server cart emptied", () -> cart.lines.isEmpty());
        assertTrue(server.state().orders.get(cart.id) == null);
        assertEquals(0, DatabaseOperation.getInstance().getQuantity());
    }

    @Test
    public void aPaymentPageWithABadCertificateIsNotLoadedEvenIfTheUserTapsContinue() {
        openPayment();
        WebView webView = (WebView) activity.findViewById(R.id.webview_payment);
        StringBuilder answer = new StringBuilder();
        // The handler records which of its methods the WebView client calls.
        SslErrorHandler handler = new SslErrorHandler() {
            @Override
            public void proceed() {
                answer.append("proceed");
            }

            @Override
            public void cancel() {
                answer.append("cancel");
            }
        };
        // Reports an untrusted certificate for the payment page's own URL, with no certificate
        // object.
        shadowOf(webView).getWebViewClient().onReceivedSslError(webView, handler,
                new SslError(SslError.SSL_UNTRUSTED, (SslCertificate) null, server.baseUrl() + "payment/card/"));
        // Even after Continue in the warning dialog, the client must call cancel and never
        // proceed.
        tap("Continue");
        assertEquals("cancel", answer.toString());
    }

    @Test
    public void saveCardSwitchIsStoredOnTheProfileAndInPrefs() {
        openPayment();
        State.User jane = server.state().userByEmail("jane@example.com");
        activity.findViewById(R.id.saveCardCheck).performClick();
        // One click turns the switch on; the wait needs both the server user and the pref to read
        // YES.
        waitUntil("remember_payment YES", () -> "YES".equals(jane.remember_payment) && "YES".equals(prefs().getString("remeber_payment", "")));
        activity.findViewById(R.id.saveCardCheck).performClick();
        waitUntil("remember_payment NO", () -> "NO".equals(jane.remember_payment) && "NO".equals(prefs().getString("remeber_payment", "")));
    }

    @Test
    public void continueAsksForAMissingPhoneNameOrAddressAndRefusesAPostcodeOutsideTheArea() {
        State.User jane = server.state().userByEmail("jane@example.com");
        // An empty phone is the first check that Confirm makes.
        jane.phone = "";
        openDetails("14 Piccadilly");
        tap("Confirm");
        tap("Okay", "Please add your phone number.");

        jane.phone = "07700900123";
        // Both names are emptied for the name check.
        jane.first_name = jane.last_name = "";
        reopenDetails();
        waitForTexts("07700900123");
        tap("Confirm");
        tap("Okay", "Please add your name.");

        jane.first_name = "Jane";
        // With no addresses, the details screen offers "Add Address" instead of one.
        server.state().addresses.clear();
        reopenDetails();
        waitForTexts("Add Address");
        tap("Confirm");
        tap("Okay", "Please add a delivery address.");

        // A primary address in an M3 postcode, outside the ST1 and ST4 area the store delivers to.
        State.Address far = new State.Address();
        far.id = 503;
        far.customer_id = jane.id;
        far.is_primary = "YES";
        far.house_number = "1";
        far.address_line1 = "Deansgate";
        far.address_line2 = "Manchester";
        far.flat = "";
        far.postcode = "M3 2BW";
        server.state().addresses.put(503, far);
        reopenDetails();
        waitForTexts("M3 2BW");
        tap("Confirm");
        waitForTexts("Sorry, we don't deliver to this postcode.");
        assertTrue(BaseActivity.fragment instanceof InformationFragment);
        // The postcode is refused before any customer details are put on the cart.
        assertFalse(server.requestLog.contains("PUT cart/customer"));
    }

    // ---- helpers ----

    /** Signed in, two Hawaiians in the basket (delivery to ST1 5AB), on the basket screen. */
    private void openBasket() {
        launch("Pizzas");
        signIn();
        pick("Pizzas");
        // The first add with no postcode on record opens a postcode dialog.
        row("Hawaiian").findViewById(R.id.itemAdd).performClick();
        idle();
        waitForTexts("Please enter a valid postcode");
        // The postcode goes into the first shown EditText of that alert dialog.
        first(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), EditText.class).setText("ST1 5AB");
        tap("Okay");
        row("Hawaiian").findViewById(R.id.itemAdd).performClick();
        idle();
        // Two Hawaiians make £18.00 in the basket button's text, so £9.00 each.
        tap("2 Items | £18.00");
        waitForTexts("Review Basket", "Hawaiian");
    }

    private void openDetails(String... shown) {
        openBasket();
        tap("Next");
        waitForTexts(shown);
    }

    /** Back to the basket and on again: a new details screen that reads the profile and addresses afresh. */
    private void reopenDetails() {
        // Back to the basket, then Next makes a new details screen that reads the user and
        // addresses again.
        activity.onBackPressed();
        tap("Next");
        waitForTexts("Information");
    }

    private void openReview() {
        openDetails("14 Piccadilly");
        tap("Confirm");
        waitForTexts("Review Order", "£17.70");
    }

    private void openPayment() {
        openReview();
        tap("Next");
        waitForTexts("Payment Options");
    }

    /** Collection, Chicken Wings (collection only) and the given pizza in the basket, on the details screen. */
    private void openCollectionBasket(String pizza) {
        launch("Pizzas");
        signIn();
        // The order type is switched to collection from the basket before anything is added.
        tap("Basket");
        tap("Collection");
        waitForTexts("Pizzas", "Collection");
        if (pizza != null) {
            pick("Pizzas");
            row(pizza).findViewById(R.id.itemAdd).performClick();
            // Back from the pizza list to the categories, so Sides can be picked.
            activity.onBackPressed();
            idle();
        }
        pick("Sides");
        row("Chicken Wings").findViewById(R.id.itemAdd).performClick();
        idle();
        // Hawaiian £9.00 + Chicken Wings £4.95 = £13.95; without the pizza only the wings' £4.95
        // remains.
        tap(pizza != null ? "2 Items | £13.95" : "1 Items | £4.95");
        tap("Next");
        waitForTexts("Information", "Jane Doe");
        // A collection order shows no delivery address.
        assertTrue(find("14 Piccadilly") == null);
    }

    /** Follows a link of the payment page shown in the WebView, as the browser would: the client is asked, the page is loaded, then started. */
    private void followPaymentLink(String id) throws Exception {
        WebView webView = (WebView) activity.findViewById(R.id.webview_payment);
        String cartId = prefs().getString("resourceid", "");
        waitUntil("the payment page", () -> shadowOf(webView).getLastLoadedUrl() != null);
        // The WebView is pointed at the server's card page for this cart.
        assertEquals(server.baseUrl() + "payment/card/" + cartId, shadowOf(webView).getLastLoadedUrl());
        String page = read(shadowOf(webView).getLastLoadedUrl());
        // Matches an anchor whose id attribute comes straight before its href, capturing the href.
        Matcher link = Pattern.compile("id=\"" + id + "\" href=\"([^\"]+)\"").matcher(page);
        assertTrue(page, link.find());
        // The href is HTML-escaped, so &amp; is turned back into & before use.
        String url = link.group(1).replace("&amp;", "&");
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // The client must take over the load (return true) and load the URL into the WebView
        // itself.
        assertTrue(client.shouldOverrideUrlLoading(webView, url));
        assertEquals(url, shadowOf(webView).getLastLoadedUrl());
        // Requesting the URL lets the server record the payment or the cancel, as the browser's
        // load would.
        read(url);
        // Telling the client the page started is what the tests then expect to move the app on.
        client.onPageStarted(webView, url, null);
        idle();
    }

    private static String read(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            // readAllBytes reads the whole response, and the stream is closed by
            // try-with-resources.
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Taps a button of the dialog that shows this message. */
    private void tap(String button, String message) {
        // Waiting for the message first makes sure the button tapped belongs to that dialog.
        waitForTexts(message);
        tap(button);
    }

    private State.Cart cart() {
        // Returns null when the pref is empty or the server has no cart under that id.
        return server.state().carts.get(prefs().getString("resourceid", ""));
    }

}
