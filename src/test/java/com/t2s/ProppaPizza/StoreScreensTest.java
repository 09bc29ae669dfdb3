/*
 * Exercises the screens reached from the More tab with Robolectric and the stub server. Tests tap
 * tiles, fill forms, pick dates and spinner items, then check header titles, messages, started
 * intents and what the server stored. Most begin with openMore; signed-in ones use signIn or
 * signInAs, which seeds a user on the server and hands its login data straight to the app. The
 * helpers look up views in the top fragment, because screens below it stay in the view tree. The
 * After method idles the main looper for five seconds so that delayed messages run before the test
 * ends.
 */
package com.t2s.ProppaPizza;

import android.Manifest;
import android.app.AlarmManager;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.iarcuschin.simpleratingbar.SimpleRatingBar;
import com.t2s.ProppaPizza.fragment.ReviewFragment;
import com.t2s.ProppaPizza.ui.MainActvity;
import com.t2s.main.BaseActivity;
import com.t2s.main.ZopimCustomChatActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.security.Permission;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import model.UserData;
import stubserver.StandInServer;
import stubserver.State;
import uifragment.LoginFragment;
import utilities.AppConstants;
import utilities.GlobalPreferences;
import utilities.Utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** The store's own screens from the More tab: the hub, contact us, reserve a table, reviews, write a review, the pages. */
public class StoreScreensTest extends AppTestCase {

    @Test
    public void moreHubOpensEachScreenAndShowsTheVersion() {
        openMore();
        // The hub shows the app version as a text view, which the staff tests also tap.
        assertNotNull(find("V1.0"));
        // Each pair is a tile's text and the header title of the screen it opens; after each one,
        // back must return to More.
        String[][] tiles = {{"Login", "Login"}, {"Notifications", "Notifications"}, {"About us", "About Us"},
                {"Reviews", "Reviews"}, {"Contact us", "Contact Us"}, {"Terms", "Terms and Conditions"},
                {"Privacy", "Privacy Policy"}, {"Allergy info", "Allergy Information"}, {"Reserve a table", "Reserve a Table"}};
        for (String[] tile : tiles) {
            tap(tile[0]);
            assertEquals(tile[1], title());
            tap("<");
            assertEquals("More", title());
        }
        // Live chat starts a separate activity rather than a fragment, so it is checked through
        // the next started intent.
        tap("Live chat");
        assertEquals(ZopimCustomChatActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void staffSwitchStoresTheStoreAndServerAndSchedulesTheRestart() {
        launch("Pizzas");
        // The signInAs user with this vendor address is the one for whom the hidden QA option
        // appears, unlike the signIn user in the booking test below.
        signInAs("sam@vendor.example");
        tap("More");
        tap("Profile");
        assertEquals("Profile", title());
        tap("<");
        View version = find("V1.0");
        // Four taps on the version are not enough to show QA; the fifth reveals it.
        for (int i = 0; i < 4; i++)
            version.performClick();
        assertNull(find("QA"));
        version.performClick();
        // The QA dialog takes a store id; entering 7 and confirming switches to it.
        tap("QA");
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.editText1)).setText("7");
        tap("OK");
        // The store id goes to both preferences, the base URL changes in preferences and in
        // AppConstants, and the user is signed out.
        assertEquals("7", GlobalPreferences.getString("PREFERENCE_STORE_ID"));
        assertEquals("7", GlobalPreferences.getString("TRACKING_STORE_ID"));
        assertEquals("https://qa-api.vendor-cdn.example/", GlobalPreferences.getString("config_base_url"));
        assertEquals("https://qa-api.vendor-cdn.example/", AppConstants.getBaseUrl());
        assertFalse(Utility.isLoggedIn());

        // three seconds later the restart is scheduled and the process ends: System.exit is refused here
        SecurityManager before = System.getSecurityManager();
        // A temporary security manager allows every permission but turns System.exit into an
        // exception that carries its status, so the app's exit ends the idle call instead of the
        // test run.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            fail("the app did not exit");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            // The previous manager is restored even when the assertion fails, so later tests can
            // exit normally.
            System.setSecurityManager(before);
        }
        // Before exiting, the app sets an RTC alarm whose pending intent starts the main activity
        // again.
        ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(AlarmManager.RTC, alarm.getType());
        assertEquals(MainActvity.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void staffSwitchWithNoStoreIdClosesWithoutASpinnerAndOpensAgain() {
        launch("Pizzas");
        signInAs("sam@vendor.example");
        tap("More");
        View version = find("V1.0");
        // Five taps open the switch dialog straight away; OK with no store id entered closes it
        // without switching.
        for (int i = 0; i < 5; i++)
            version.performClick();
        tap("OK");
        assertFalse("the spinner is closed", Utility.mProgressDialog != null && Utility.mProgressDialog.isShowing());
        assertNull(find("QA"));
        // Five more taps open the switch again, now showing the QA option, and the store id stays
        // at its seeded 1.
        for (int i = 0; i < 5; i++)
            version.performClick();
        idle();
        assertNotNull(find("QA"));
        assertEquals("1", GlobalPreferences.getString("PREFERENCE_STORE_ID"));
    }

    @Test
    public void contactUsShowsTheStoreAndItsHoursAndNavigatesAndCalls() {
        openMore();
        tap("Contact us");
        assertEquals("Contact Us", title());
        waitForTexts("Proppa Pizza", "12, Market Street, Hanley, Stoke-on-Trent, ST1 1AA", "01782 000111");
        String[] days = {"Sunday", "Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday"};
        // Calendar numbers days from Sunday = 1, so subtracting one indexes this array; for
        // example, Monday, which is 2, maps to days[1].
        String today = days[Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1];
        // Until All days is tapped, only today's row is shown.
        for (String day : days)
            assertEquals(day, day.equals(today), texts().contains(day));
        tap("All days");
        List<String> all = texts();
        for (String day : days)
            assertTrue(day, all.contains(day));
        // Each day's hours are the text that comes right after its name, converted to 12-hour
        // time.
        assertEquals("11:30 AM - 11:00 PM", all.get(all.indexOf("Monday") + 1));
        assertEquals("12:00 PM - 10:00 PM", all.get(all.indexOf("Sunday") + 1));

        tap("Navigate");
        Intent map = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, map.getAction());
        assertTrue(map.getDataString(), map.getDataString().startsWith("geo:53.0246,-2.177?q="));

        // Telephony is reported present so the call path runs.
        shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        tap("Call");
        // The first tap only requests CALL_PHONE; the call intent is started after the grant
        // result is delivered.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(activity).getNextStartedActivity().getAction());
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.CALL_PHONE, asked.requestedPermissions[0]);
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:01782 000111", call.getDataString());
    }

    @Test
    public void contactUsShowsEachOpeningPeriodOfADay() {
        // The seeded opening hours are changed before launch, and the app picks them up when it
        // loads the store.
        JsonObject basic = server.state().store.getAsJsonObject("opening_hours").getAsJsonObject("basic");
        JsonArray monday = new JsonArray();
        monday.add("11:30 - 14:30");
        monday.add("17:00 - 23:00");
        basic.add("MON", monday);
        openMore();
        tap("Contact us");
        tap("All days");
        List<String> all = texts();
        // Monday's two periods are each converted to 12-hour time and joined by a newline; for
        // example, 14:30 becomes 02:30 PM, while Tuesday keeps its single seeded period.
        assertEquals("11:30 AM - 02:30 PM\n05:00 PM - 11:00 PM", all.get(all.indexOf("Monday") + 1));
        assertEquals("11:30 AM - 11:00 PM", all.get(all.indexOf("Tuesday") + 1));
    }

    @Test
    public void reserveATableBooksItOnTheServer() {
        openMore();
        tap("Reserve a table");
        setText(R.id.firstName, "Ann");
        setText(R.id.lastName, "Lee");
        setText(R.id.phoneNumber, "07700900555");
        setText(R.id.email, "ann@example.com");
        // A date of tomorrow keeps every evening slot in the future, so none is refused as past.
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        pickDate(tomorrow);
        Spinner time = (Spinner) view(R.id.time);
        // After the Select Time placeholder, slots run every 30 minutes from 06:00 PM to 10:00 PM;
        // slots ends each entry with a bar.
        assertEquals("Select Time|06:00 PM|06:30 PM|07:00 PM|07:30 PM|08:00 PM|08:30 PM|09:00 PM|09:30 PM|10:00 PM|", slots(time));
        select(time, "07:30 PM");
        select((Spinner) view(R.id.noOfPeople), "4");
        view(R.id.reserveTable).performClick();
        waitForTexts("Thank you! Your table booking request has been sent.");
        // After a successful booking the header's action is hidden.
        assertEquals(View.INVISIBLE, activity.headerAction.getVisibility());
        State.Booking booking = server.state().bookings.get(0);
        // The server receives the date as yyyy-MM-dd, while the field shows dd-MM-yyyy.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(tomorrow.getTime()), booking.date);
        assertEquals("07:30 PM", booking.time);
        assertEquals("4", booking.people);
        assertEquals("Ann", booking.first_name);
        tap("Back");
        assertEquals("More", title());
    }

    @Test
    public void reviewsArePagedAndRefreshed() {
        synchronized (server.state()) {
            // Twelve reviews added to the three seeded ones make 15, which arrive in two page
            // requests.
            for (int i = 1; i <= 12; i++)
                server.state().reviews.add(review("Guest " + i, "Visit " + i, "2025-01-" + (10 + i) + " 12:00:00"));
        }
        openMore();
        tap("Reviews");
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.reviewsList);
        waitUntil("15 reviews", () -> list.getAdapter().getItemCount() == 15);
        assertEquals(2, Collections.frequency(server.requestLog, "GET reviews"));
        // Reviews are shown newest first; index 3 is the first review's name after the header
        // texts, and Guest 12 has the latest date, 2025-01-22.
        assertEquals("Guest 12", texts().get(3));
        synchronized (server.state()) {
            server.state().reviews.add(review("Newest", "Just now", "2025-12-31 12:00:00"));
        }
        // a pull: the layout shows its spinner, then calls its listener (the fragment)
        ((SwipeRefreshLayout) activity.findViewById(R.id.swipe_refresh_layout)).setRefreshing(true);
        ((ReviewFragment) BaseActivity.fragment).onRefresh();
        // The pull's first page already contains the new review, which is newer than all the
        // others.
        waitForTexts("Just now");
        assertEquals("Newest", texts().get(3));
        // the pull emptied the list: the first page replaces it and the next follows, as on opening
        waitUntil("16 reviews", () -> list.getAdapter().getItemCount() == 16);
        // The pull loads two more pages, 15 + 1 = 16 rows, for four review requests in all.
        assertEquals(4, Collections.frequency(server.requestLog, "GET reviews"));
    }

    @Test
    public void aFailedPageIsLoadedByTheNextScroll() throws Exception {
        // 22 added to the 3 seeded reviews gives 25; opening the screen loads the first two pages,
        // 20 rows.
        addReviews(22);
        openMore();
        tap("Reviews");
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.reviewsList);
        waitUntil("20 reviews", () -> list.getAdapter().getItemCount() == 20);
        int port = server.port();
        // With the server stopped, the next page's request fails; the toast appears and the
        // progress bar must be gone.
        server.stop();
        list.scrollBy(0, 300);
        waitUntil("the failure", () -> "Server is not responding, Please try again".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, activity.findViewById(R.id.progressBar).getVisibility());
        // A new server is started on the same port, and the test adds the reviews again before
        // scrolling retries the page that failed.
        server = StandInServer.start(port);
        addReviews(22);
        list.scrollBy(0, 300);
        waitUntil("25 reviews", () -> list.getAdapter().getItemCount() == 25);
    }

    @Test
    public void aPullEmptiesTheListTogetherWithItsRows() {
        openMore();
        tap("Reviews");
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.reviewsList);
        waitUntil("3 reviews", () -> list.getAdapter().getItemCount() == 3);
        ((SwipeRefreshLayout) activity.findViewById(R.id.swipe_refresh_layout)).setRefreshing(true);
        ((ReviewFragment) BaseActivity.fragment).onRefresh();
        // The count is zero straight after onRefresh, before any answer, so the adapter is emptied
        // together with its data.
        assertEquals("the rows it was told were removed", 0, list.getAdapter().getItemCount());
        waitUntil("3 reviews", () -> list.getAdapter().getItemCount() == 3);
    }

    @Test
    public void scrollingWhileTheFirstPageReloadsLoadsItOnce() {
        // 12 added to the 3 seeded reviews gives 15.
        addReviews(12);
        launch("Pizzas");
        signIn();
        tap("More");
        tap("Reviews");
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.reviewsList);
        waitUntil("15 reviews", () -> list.getAdapter().getItemCount() == 15);
        activity.headerAction.performClick();
        idle();
        assertEquals("Write a Review", title());
        int asked = count("GET reviews");
        View back = find("<");
        // The < text itself may not take clicks, so the loop climbs to the nearest clickable
        // ancestor.
        while (!back.isClickable())
            back = (View) back.getParent();
        back.performClick();    // the reviews screen shows again and reloads its first page
        // Scrolling while the reload is in flight must not request the first page again: exactly
        // one more GET, and 10 rows.
        list.scrollBy(0, 300);
        waitUntil("the first page", () -> list.getAdapter().getItemCount() == 10);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        idle();
        assertEquals(asked + 1, count("GET reviews"));
        assertEquals(10, list.getAdapter().getItemCount());
    }

    @Test
    public void writeAReviewAfterLoggingIn() {
        openMore();
        tap("Reviews");
        waitForTexts("Friendly staff, tasty wings.");
        // When no one is signed in, the write action leads to login first and then on to the
        // review form.
        activity.headerAction.performClick();
        idle();
        assertEquals("Login", title());
        setText(R.id.edit_email, "jane@example.com");
        setText(R.id.edit_password, "secret1");
        activity.findViewById(R.id.login_btn_lay).performClick();
        waitUntil("the review form", () -> title().equals("Write a Review"));
        assertEquals("Jane Doe", ((EditText) view(R.id.name)).getText().toString());
        setText(R.id.comments, "Lovely crust.");
        rate(R.id.valueRating, 5);
        rate(R.id.serviceRating, 4);
        rate(R.id.qualityRating, 5);
        // The Delivery category is stored on the server as category_id 2.
        tap("Delivery");
        activity.headerAction.performClick();
        waitForTexts("Thank you! Your review has been added.");
        assertEquals("Reviews", title());
        waitForTexts("Lovely crust.");
        State.Review added = server.state().reviews.get(server.state().reviews.size() - 1);
        assertEquals("Jane Doe", added.name);
        assertEquals("2", added.category_id);
        assertEquals("101", added.customer_id);
    }

    @Test
    public void pagesShowTheirTextAndTheAllergyLinksWork() {
        openMore();
        tap("About us");
        // Index 2 is the first text below the header; the body is trimmed because the page text
        // can carry surrounding whitespace.
        assertEquals("Proppa Pizza", texts().get(2));
        assertEquals("Stone-baked pizza, made fresh to order.", texts().get(3).trim());
        tap("<");
        tap("Terms");
        waitForTexts("Please accept our terms of service to order with us.");
        tap("<");
        tap("Privacy");
        waitForTexts("We use your details only to handle your orders.");
        tap("<");
        tap("Allergy info");
        TextView content = (TextView) view(R.id.content);
        assertTrue(content.getText().toString().contains("What if I have an allergy?"));
        // The allergy page's links are clickable spans inside one text view, so clickLink finds
        // them by their label.
        clickLink(content, "Contact Us");
        assertEquals("Contact Us", title());
        tap("<");
        assertEquals("Allergy Information", title());
        clickLink(content, "Live Chat");
        assertEquals(ZopimCustomChatActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void offlineTheLoginTileSaysSoInsteadOfOpeningTheLogin() {
        openMore();
        // A null active network is how the app sees being offline.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        tap("Login");
        waitForTexts("No internet connection. Please check your network and try again.");
        assertFalse(BaseActivity.fragment instanceof LoginFragment);
    }

    @Test
    public void moreHubHidesBookingWhenTheStoreHasNoneAndTheSwitchIsStaffOnly() {
        synchronized (server.state()) {
            // With booking_page 0 the hub hides its booking tile.
            server.state().store.addProperty("booking_page", "0");
        }
        launch("Pizzas");
        signIn();
        tap("More");
        waitForTexts("Profile");
        assertFalse(texts().contains("Reserve a table"));
        // Even a click on the hidden tile's layout leaves More on screen.
        activity.findViewById(R.id.reservetable_btn_layout).performClick();
        idle();
        assertEquals("More", title());
        View version = find("V1.0");
        // For the signIn user, five taps on the version reveal nothing.
        for (int i = 0; i < 5; i++)
            version.performClick();
        idle();
        assertNull(find("QA"));
    }

    @Test
    public void reserveRefusesMissingFieldsPastDatesAndPastSlots() {
        openReserveBookingAllDay();
        int[] fields = {R.id.firstName, R.id.lastName, R.id.phoneNumber, R.id.email};
        String[] values = {"Ann", "Lee", "07700900555", "ann@example.com"};
        String[] refusals = {"Please enter your first name", "Please enter your last name",
                "Please enter a valid phone number", "Please enter a valid email address", "Please choose a date"};
        // Each pass presses submit, checks the message for the first thing still missing, then
        // fills that field; the fifth message, for the date, comes with all four fields filled.
        for (int i = 0; i < refusals.length; i++) {
            activity.headerAction.performClick();
            waitForMessage(refusals[i]);
            if (i < fields.length)
                setText(fields[i], values[i]);
        }
        // the picker offers no day before today
        Calendar today = Calendar.getInstance();
        // Today is picked so the past-slot checks below apply.
        pickDate(today);
        long minDate = ((DatePickerDialog) ShadowDialog.getLatestDialog()).getDatePicker().getMinDate();
        // The picker's minimum date must fall within the last minute, which blocks every earlier
        // day.
        assertTrue(minDate <= System.currentTimeMillis() && minDate > System.currentTimeMillis() - 60000);
        assertEquals(new SimpleDateFormat("dd-MM-yyyy", Locale.US).format(today.getTime()),
                ((EditText) view(R.id.date)).getText().toString());
        activity.headerAction.performClick();
        waitForMessage("Please choose a time");
        // midnight has passed today: that slot is refused
        Spinner time = (Spinner) view(R.id.time);
        // Bookings run from 00.00, so the 12:00 AM slot exists but has already passed today, and
        // the selection resets to the placeholder.
        select(time, "12:00 AM");
        waitForMessage("Please choose a later time");
        assertEquals("Select Time", time.getSelectedItem());
        // a date before today that reaches the server is refused with its message
        setText(R.id.date, "01-06-2020");
        // Typing a past date gets around the picker; the device accepts it, and only the server
        // refuses it, with a single request.
        select(time, "07:30 PM");
        activity.headerAction.performClick();
        waitForMessage("Please choose the number of people");
        select((Spinner) view(R.id.noOfPeople), "2");
        activity.headerAction.performClick();
        waitForMessage("Please choose a date from today.");
        assertTrue(server.state().bookings.isEmpty());
        assertEquals(1, Collections.frequency(server.requestLog, "POST table-booking"));
    }

    @Test
    public void reserveRefusesAPastSlotWhenTodayIsPickedAfterIt() {
        openReserveBookingAllDay();
        setText(R.id.firstName, "Ann");
        setText(R.id.lastName, "Lee");
        setText(R.id.phoneNumber, "07700900555");
        setText(R.id.email, "ann@example.com");
        Spinner time = (Spinner) view(R.id.time);
        // The time is chosen before the date; picking today afterwards must check the slot again
        // and reset it.
        select(time, "12:00 AM");
        select((Spinner) view(R.id.noOfPeople), "2");
        pickDate(Calendar.getInstance());
        waitForMessage("Please choose a later time");
        assertEquals("Select Time", time.getSelectedItem());
        activity.headerAction.performClick();
        waitForMessage("Please choose a later time");
        assertFalse(server.requestLog.contains("POST table-booking"));
    }

    @Test
    public void writeAReviewRefusesEmptyFields() {
        launch("Pizzas");
        signIn();
        openWriteAReview();
        // The form may arrive with a name already filled in, so the name is cleared first.
        setText(R.id.name, "");
        view(R.id.addReview).performClick();
        waitForMessage("Please enter your name");
        setText(R.id.name, "Jane");
        view(R.id.addReview).performClick();
        waitForMessage("Please enter your comments");
        setText(R.id.comments, "Good.");
        // Only two of the three ratings are set, so the next submit asks for all three.
        rate(R.id.valueRating, 4);
        rate(R.id.serviceRating, 4);
        view(R.id.addReview).performClick();
        waitForMessage("Please rate all three categories");
        rate(R.id.qualityRating, 4);
        view(R.id.addReview).performClick();
        waitForMessage("Please choose a review category");
        assertFalse(server.requestLog.contains("POST reviews"));
    }

    @Test
    public void writeAReviewAsksForTheNameOfAUserWhoHasNone() {
        launch("Pizzas");
        // A user whose names are both NoName gets an empty name field on the form.
        signInAs("kim@example.com", "NoName", "NoName");
        openWriteAReview();
        assertEquals("", ((EditText) view(R.id.name)).getText().toString());
        setText(R.id.comments, "Good.");
        rate(R.id.valueRating, 4);
        rate(R.id.serviceRating, 4);
        rate(R.id.qualityRating, 4);
        tap("Food");
        activity.headerAction.performClick();
        waitForMessage("Please enter your name");
        assertFalse(server.requestLog.contains("POST reviews"));
    }

    // ---- helpers ----

    @After
    public void letMessagesGo() {
        // Runs five seconds of main-looper time so that delayed messages and toasts still queued
        // from the test run before it ends.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
    }


    /** From the More tab of a signed-in user: Reviews, then its "Write a Review" action. */
    private void openWriteAReview() {
        tap("More");
        tap("Reviews");
        // Waits for a seeded review so the list has loaded before the header action is pressed.
        waitForTexts("Friendly staff, tasty wings.");
        activity.headerAction.performClick();
        idle();
        assertEquals("Write a Review", title());
    }

    private void openMore() {
        launch("Pizzas");
        tap("More");
        waitForTexts("Contact us");
    }

    private String title() {
        // The header's title text is what each screen sets when it opens, so tests use it to tell
        // which screen is on top.
        return ((TextView) activity.headerText).getText().toString();
    }

    /** Opens Reserve a table with bookings taken all day (so midnight's slot has passed). */
    private void openReserveBookingAllDay() {
        synchronized (server.state()) {
            // Booking hours are dot-separated times covering the whole day.
            server.state().store.addProperty("start_time_table_booking", "00.00");
            server.state().store.addProperty("end_time_table_booking", "23.59");
        }
        openMore();
        tap("Reserve a table");
    }

    private void signInAs(String email) {
        // This form gives the switch tests their user, with fixed first and last names.
        signInAs(email, "Sam", "Staff");
    }

    private void signInAs(String email, String firstName, String lastName) {
        // Adds the user to the server under id 900 and gets a real token for the email, then
        // stores that login in the app directly, bypassing the login screen.
        State.User user = new State.User();
        user.id = "900";
        user.email = email;
        user.first_name = firstName;
        user.last_name = lastName;
        synchronized (server.state()) {
            server.state().users.put(user.id, user);
        }
        JsonObject json = new JsonObject();
        json.addProperty("api_token", server.issueToken(email));
        json.addProperty("id", user.id);
        json.addProperty("email", email);
        json.addProperty("first_name", user.first_name);
        json.addProperty("last_name", user.last_name);
        LoginFragment.UpdateUserData(new Gson().fromJson(json, UserData.class));
    }

    private void addReviews(int n) {
        synchronized (server.state()) {
            // Dates cycle through days 10 to 27 via i % 18, and minutes count up from 11; for
            // example, i = 20 gives 2025-01-12 12:30:00, which stays a valid time for n up to 49.
            for (int i = 1; i <= n; i++)
                server.state().reviews.add(review("Guest " + i, "Visit " + i, "2025-01-" + (10 + i % 18) + " 12:" + (10 + i) + ":00"));
        }
    }

    private static State.Review review(String name, String comments, String createdAt) {
        State.Review r = new State.Review();
        // The name is used as the id as well, so reviews added by one test should have distinct
        // names.
        r.id = name;
        r.store_id = "1";
        r.name = name;
        r.comments = comments;
        // All three ratings are given the same value.
        r.value = r.service = r.quality = "4.0";
        r.created_at = createdAt;
        return r;
    }

    /** The view of the screen on top (screens below it stay in the view tree). */
    private View view(int id) {
        return BaseActivity.fragment.getView().findViewById(id);
    }

    private void setText(int id, String text) {
        ((EditText) view(id)).setText(text);
    }

    private void rate(int id, float stars) {
        ((SimpleRatingBar) view(id)).setRating(stars);
    }

    /**
     * Finds the clickable span whose covered text equals the label, clicks it and idles so the new
     * screen opens; the test fails if no span matches.
     */
    private void clickLink(TextView text, String label) {
        Spanned spanned = (Spanned) text.getText();
        for (ClickableSpan span : spanned.getSpans(0, spanned.length(), ClickableSpan.class))
            if (spanned.subSequence(spanned.getSpanStart(span), spanned.getSpanEnd(span)).toString().equals(label)) {
                span.onClick(text);
                idle();
                return;
            }
        fail("no link " + label);
    }

    /**
     * Opens the picker from the date field, sets the given day and confirms, idling after each
     * step so the dialog and the field update.
     */
    private void pickDate(Calendar day) {
        view(R.id.date).performClick();
        idle();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    /**
     * Joins every spinner item, including the placeholder, each followed by a bar, so the whole
     * list can be compared as one string.
     */
    private static String slots(Spinner spinner) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < spinner.getCount(); i++)
            b.append(spinner.getItemAtPosition(i)).append('|');
        return b.toString();
    }

    /**
     * Selects the item whose text matches, and if several match the last one wins; with no match
     * nothing is selected, and the idle lets the selection's callbacks run.
     */
    private void select(Spinner spinner, String item) {
        for (int i = 0; i < spinner.getCount(); i++)
            if (spinner.getItemAtPosition(i).toString().equals(item))
                spinner.setSelection(i);
        idle();
    }
}
