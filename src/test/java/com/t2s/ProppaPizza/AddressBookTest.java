/*
 * Drives the app's address screens through AppTestCase's helpers, as a user would. Each test signs
 * the seeded user in and opens either the profile or the checkout details screen. It then taps and
 * types on the fragment on top, and checks both the screen and the server's address map and
 * request log. The seed holds addresses 501 (primary) and 502, so a new one is expected under 503.
 * The private view, row and text helpers read only the fragment in R.id.container, so they see
 * just the screen on top.
 */
package com.t2s.ProppaPizza;

import android.Manifest;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.Switch;

import com.t2s.main.BaseActivity;
import com.t2s.main.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import stubserver.State;
import uifragment.InformationFragment;
import uifragment.ProfileFragment;
import utilities.GlobalPreferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The address book: the profile's address list, add (with the postcode lookup), edit, delete, make primary, use my
 * location, and picking the delivery address of an order.
 */
public class AddressBookTest extends AppTestCase {

    @Test
    public void profileListsTheAddressesWithThePrimaryMarked() {
        // openProfile waits for the primary address's first line, so the list has loaded before
        // its rows are read.
        openProfile("14 Piccadilly");
        waitForTexts("3 Church Street", "Stoke ST4 2DE", "Stoke-on-Trent ST1 5AB");
        // Row 0 is the primary address 501, and its marker is the visible one; other rows keep
        // theirs INVISIBLE rather than GONE.
        assertEquals(View.VISIBLE, row(0).findViewById(R.id.isPrimaryView).getVisibility());
        assertEquals(View.INVISIBLE, row(1).findViewById(R.id.isPrimaryView).getVisibility());
        // The request log holds "METHOD path" strings, so this shows the rows came from the server
        // and not from a leftover static list.
        assertTrue(server.requestLog.contains("GET user/addresses"));
    }

    @Test
    public void addsAnAddressWithThePostcodeLookup() {
        openProfile("14 Piccadilly");
        tap("Add address");
        // Two addresses already exist, so the switch starts off; the last test shows it forced on
        // when there are none.
        assertFalse("not the first address: the primary switch starts off", this.<Switch>view(R.id.primaryAddressChecked).isChecked());
        type(R.id.edit_housenumber, "7");
        // Typed in lower case on purpose: the lookup rewrites it as "ST1 3EJ", which is checked
        // below.
        type(R.id.edit_postcode, "st1 3ej");
        // The lookup only runs after a pause in typing, so without this the street and town fields
        // would stay empty.
        pauseTyping();
        waitUntil("the street and town from the lookup", () -> text(R.id.edit_address1).equals("Trinity Street"));
        assertEquals("Hanley", text(R.id.edit_address2));
        assertEquals("ST1 3EJ", text(R.id.edit_postcode));
        type(R.id.edit_nickname, "Gym");
        tap("Save");
        waitForTexts("7 Trinity Street", "Hanley ST1 3EJ", "Address added successfully");

        // The server numbers a new address after the seeded 501 and 502, so the saved one is 503.
        State.Address added = server.state().addresses.get(503);
        // Joining the fields gives one failure message that shows every field; is_primary is "NO"
        // because the switch was left off.
        assertEquals("7|Trinity Street|Hanley|ST1 3EJ|Gym|NO", added.house_number + "|" + added.address_line1 + "|"
                + added.address_line2 + "|" + added.postcode + "|" + added.label + "|" + added.is_primary);
        assertEquals("YES", server.state().addresses.get(501).is_primary);
    }

    @Test
    public void editsAnAddressFromItsRow() {
        openProfile("14 Piccadilly");
        // Row 1 is address 502; its content area opens the edit form, while the delete button has
        // its own layout in the row.
        row(1).findViewById(R.id.addressContentLayout).performClick();
        waitForTexts("Edit Address");
        // The form is filled from the stored address, including the flat and nickname that the
        // list row does not show.
        assertEquals("3|Flat 2|ST4 2DE|Church Street|Stoke|Work", text(R.id.edit_housenumber) + "|" + text(R.id.edit_flat) + "|"
                + text(R.id.edit_postcode) + "|" + text(R.id.edit_address1) + "|" + text(R.id.edit_address2) + "|" + text(R.id.edit_nickname));
        type(R.id.edit_housenumber, "5");
        tap("Save");
        waitForTexts("5 Church Street", "Address updated successfully");
        assertEquals("5", server.state().addresses.get(502).house_number);
        assertEquals("Flat 2", server.state().addresses.get(502).flat);
        // A count still of 2 shows the save updated 502 in place rather than adding another
        // address.
        assertEquals(2, server.state().addresses.size());
    }

    @Test
    public void deletingThePrimaryAddressMakesTheNextOnePrimary() {
        openProfile("14 Piccadilly");
        // Row 0 is the primary 501, so this deletes the primary address.
        row(0).findViewById(R.id.delete_btn_layout).performClick();
        waitForTexts("Do you want to delete this address?");
        tap("Yes, Delete");
        waitForTexts("Address deleted successfully");
        // The list is rebuilt after the reply, so row(0) can be null for a while; the wait allows
        // for that.
        waitUntil("the next address marked primary", () -> row(0) != null
                && row(0).findViewById(R.id.isPrimaryView).getVisibility() == View.VISIBLE);
        assertNull(find("14 Piccadilly"));
        assertNull(server.state().addresses.get(501));
        assertEquals("YES", server.state().addresses.get(502).is_primary);
        // Promoting the next address takes a separate PUT user/addresses/primary after the delete.
        assertTrue(server.requestLog.contains("PUT user/addresses/primary"));
    }

    @Test
    public void makesAnAddressPrimaryThroughItsForm() {
        openProfile("14 Piccadilly");
        row(1).findViewById(R.id.addressContentLayout).performClick();
        waitForTexts("Edit Address");
        // performClick toggles the switch on for 502.
        view(R.id.primaryAddressChecked).performClick();
        tap("Save");
        waitForTexts("Address updated successfully");
        assertEquals("YES", server.state().addresses.get(502).is_primary);
        // Only one address stays primary: making 502 primary clears the flag of 501 on the server.
        assertEquals("NO", server.state().addresses.get(501).is_primary);
        assertEquals(View.INVISIBLE, row(0).findViewById(R.id.isPrimaryView).getVisibility());
        assertEquals(View.VISIBLE, row(1).findViewById(R.id.isPrimaryView).getVisibility());
    }

    @Test
    @Config(shadows = DeviceGeocoder.class)
    public void usesTheDevicesLocation() {
        // Granting both permissions keeps the app from asking for them at run time.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        // The GPS provider is enabled with a last known fix; DeviceGeocoder ignores these
        // coordinates and answers with the address set below.
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.LOCATION_SERVICE);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(53.0246);
        location.setLongitude(-2.1769);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
        android.location.Address found = new android.location.Address(Locale.UK);
        found.setSubThoroughfare("21");
        found.setThoroughfare("Trinity Street");
        found.setSubLocality("Hanley");
        found.setSubAdminArea("Stoke-on-Trent");
        found.setPostalCode("ST1 3EJ");
        DeviceGeocoder.found = Collections.singletonList(found);

        openProfile("14 Piccadilly");
        tap("Add address");
        tap("Locate me");
        // The lookup runs on a worker thread, so the form is polled until the house number
        // arrives.
        waitUntil("the form filled from the location", () -> text(R.id.edit_housenumber).equals("21"));
        assertEquals("ST1 3EJ|Trinity Street|Hanley Stoke-on-Trent", text(R.id.edit_postcode) + "|" + text(R.id.edit_address1)
                + "|" + text(R.id.edit_address2));
        assertEquals(View.VISIBLE, view(R.id.location_icon).getVisibility());
    }

    @Test
    public void picksTheDeliveryAddressOfTheOrder() {
        openInformation();
        tap("Change");
        waitForTexts("3 Church Street");
        // In the picker, the selection marker of row 0 shows the address the order currently uses.
        assertEquals(View.VISIBLE, row(0).findViewById(R.id.primarySelection).getVisibility());
        // Tapping row 1 picks 502 and returns to the Information screen showing it.
        row(1).findViewById(R.id.addressContentLayout).performClick();
        waitForTexts("3 Church Street", "ST4 2DE", "Stoke");
        assertTrue(find("Information") != null);
        // The picked id is stored in GlobalPreferences under delivery_address_id.
        assertEquals(502, GlobalPreferences.getInt("delivery_address_id"));
    }

    @Test
    public void anAddressAddedFromThePickerBecomesTheDeliveryAddress() {
        openInformation();
        tap("Change");
        waitForTexts("3 Church Street");
        // The picker's button reads "Add Address", and tap matches the exact text.
        tap("Add Address");
        type(R.id.edit_housenumber, "7");
        type(R.id.edit_postcode, "ST1 3EJ");
        type(R.id.edit_address1, "Trinity Street");
        type(R.id.edit_address2, "Hanley");
        tap("Save");
        waitForTexts("Information", "7 Trinity Street", "ST1 3EJ", "Hanley");
        assertEquals(503, GlobalPreferences.getInt("delivery_address_id"));
        // The added address becomes the delivery address (503) without becoming primary.
        assertEquals("NO", server.state().addresses.get(503).is_primary);
    }

    @Test
    public void theFormRefusesAMissingFieldBeforeAnyCallAndForcesTheFirstAddressPrimary() {
        // With the server's list empty, the profile shows only "Add address", which openProfile
        // waits for.
        server.state().addresses.clear();
        openProfile("Add address");
        tap("Add address");
        Switch primary = view(R.id.primaryAddressChecked);
        assertTrue(primary.isChecked());
        primary.performClick();
        // With no address yet, clicking the switch cannot turn it off.
        assertTrue("the first address stays primary", primary.isChecked());

        // The log size is noted so the check below looks only at requests made by the invalid
        // saves.
        int calls = server.requestLog.size();
        tap("Save");
        // waitForMessage also idles four seconds, so each Snackbar is gone before the next one is
        // queued.
        waitForMessage("Please enter the house number");
        type(R.id.edit_housenumber, "9");
        // "12345" passes the house number check and fails the postcode check.
        type(R.id.edit_postcode, "12345");
        tap("Save");
        waitForMessage("Please enter a valid postcode");
        type(R.id.edit_postcode, "ST4 2DE");
        tap("Save");
        waitForMessage("Please enter the address");
        type(R.id.edit_address1, "Church Street");
        type(R.id.edit_address2, "");
        tap("Save");
        // The last error uses waitForTexts, since no message is queued behind it.
        waitForTexts("Please enter the town or city");
        assertFalse(server.requestLog.subList(calls, server.requestLog.size()).contains("POST user/addresses"));

        type(R.id.edit_address2, "Stoke");
        tap("Save");
        waitForTexts("9 Church Street");
        // The first address is stored under 501 and saved as primary, as the forced switch set it.
        assertEquals("YES", server.state().addresses.get(501).is_primary);
    }

    /**
     * The device's geocoder: Robolectric's ShadowGeocoder answers per Geocoder object, and LocationUtils makes its own on
     * a worker thread, so this one answers every Geocoder with the test's address.
     */
    @Implements(Geocoder.class)
    public static class DeviceGeocoder {
        /**
         * Set by the test before the app asks; it is static because each Geocoder the app creates
         * is answered by a separate shadow instance.
         */
        static List<android.location.Address> found;

        @Implementation
        protected static boolean isPresent() {
            // Reporting a geocoder present keeps the app from skipping the lookup.
            return true;
        }

        @Implementation
        protected List<android.location.Address> getFromLocation(double latitude, double longitude, int max) {
            // Latitude, longitude and max are ignored; the list is returned as is, and it is null
            // if a test never set it.
            return found;
        }
    }

    /** As in a fresh app process: no address list left by an earlier test. */
    @Before
    public void forgetTheLastTest() {
        // addressList is static and lives as long as the test JVM, so rows from an earlier test
        // could show before the server's reply.
        ProfileFragment.addressList.clear();
    }

    private void openProfile(String... shown) {
        // launch waits for the "Pizzas" menu entry before signing in.
        launch("Pizzas");
        signIn();
        tap("More");
        tap("Profile");
        waitForTexts(shown);
    }

    /** The checkout details screen (the way to it through the basket is another issue's). */
    private void openInformation() {
        launch("Pizzas");
        signIn();
        // InformationFragment is added straight on top through the app's static instance, without
        // going through the basket.
        BaseActivity.appInstance.addFragmentOnTop(InformationFragment.newInstance());
        // The details screen is ready once the primary address 501 and its postcode show.
        waitForTexts("14 Piccadilly", "ST1 5AB");
    }

    /** A view of the fragment on top. */
    private <T extends View> T view(int id) {
        // findFragmentById returns null with no fragment in the container, and then getView throws
        // a NullPointerException.
        return activity.getSupportFragmentManager().findFragmentById(R.id.container).getView().findViewById(id);
    }

    private View row(int position) {
        RecyclerView list = view(R.id.addressList);
        // findViewByPosition returns null for a position not laid out yet.
        return list.getLayoutManager().findViewByPosition(position);
    }

    /** The form looks a postcode up after a 1 s pause, timed by a Handler (looper clock) and the wall clock. */
    private void pauseTyping() {
        try {
            // The 600 ms sleep moves the wall clock, and idleFor then moves the looper clock by 1
            // s, so both timers see the pause.
            Thread.sleep(600);
        } catch (InterruptedException e) {
            // An interrupt is rethrown unchecked so the test fails instead of going on before the
            // pause is over.
            throw new RuntimeException(e);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private String text(int id) {
        // The cast is unchecked; an id of a view that is not an EditText fails with a
        // ClassCastException.
        return this.<EditText>view(id).getText().toString();
    }

    private void type(int id, String text) {
        this.<EditText>view(id).setText(text);
        // Idling after setText runs work posted by the field's listeners before the next step
        // reads the form.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
