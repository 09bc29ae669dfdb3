package com.t2s.ProppaPizza;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.t2s.ProppaPizza.ui.MainActvity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import model.UserData;
import stubserver.StandInServer;
import stubserver.State;
import uifragment.LoginFragment;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the stand-in server, launches MainActvity and drives it as a user would: taps are performClick(), and the
 * main looper is idled while the server answers.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    protected StandInServer server;
    protected MainActvity activity;

    /** The port of the base_url setting; -Dstandin.port runs the tests against another one (through config_base_url). */
    private static final int PORT = Integer.getInteger("standin.port", 8089);

    /**
     * Also starts as a fresh app process would, with no Snackbar left by an earlier test: the support library's
     * SnackbarManager is a singleton, and while it dismisses the old one it holds the new one only weakly, so a
     * garbage collection then would lose the new message.
     */
    @Before
    public void startServer() throws Exception {
        // The field is static, so set() takes a null receiver; clearing it makes the next use
        // create a new manager.
        Field manager = Class.forName("android.support.design.widget.SnackbarManager").getDeclaredField("sSnackbarManager");
        manager.setAccessible(true);
        manager.set(null, null);
        server = StandInServer.start(PORT);
        // Only a non-default port is written to the prefs; with 8089 the app keeps its base_url
        // setting.
        if (PORT != 8089)
            prefs().edit().putString("config_base_url", "http://127.0.0.1:" + PORT + "/").commit();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Launches the app and waits until the menu shows the given texts. */
    protected MainActvity launch(String... menuTexts) {
        activity = Robolectric.buildActivity(MainActvity.class).setup().get();
        waitForTexts(menuTexts);
        return activity;
    }

    /** Signs the seeded user in, storing the login as LoginFragment does (for the jobs that need a user). */
    protected void signIn() {
        State.User user = server.state().userByEmail("jane@example.com");
        JsonObject json = new JsonObject();
        // The token is issued by the server, so clearing its tokens later makes this login count
        // as expired.
        json.addProperty("api_token", server.issueToken(user.email));
        json.addProperty("id", user.id);
        json.addProperty("email", user.email);
        json.addProperty("first_name", user.first_name);
        json.addProperty("last_name", user.last_name);
        json.addProperty("phone", user.phone);
        json.addProperty("landline", user.landline);
        json.addProperty("remember_payment", user.remember_payment);
        json.addProperty("saved_card", user.saved_card);
        LoginFragment.UpdateUserData(new Gson().fromJson(json, UserData.class));
    }

    /** The app's prefs (BaseActivity.sharedPreferences), also before the app starts. */
    protected SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("com.t2s.ProppaPizza", Context.MODE_PRIVATE);
    }

    protected void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** How many times the server received this request ("METHOD path"). */
    protected int count(String request) {
        // Counts exact matches only, such as "GET user/addresses"; query strings or bodies are not
        // part of the entry.
        return Collections.frequency(Arrays.asList(server.requestLog.toArray()), request);
    }

    /** The row of a list (menu, basket, dialog list) that shows this text. */
    protected View row(String text) {
        waitForTexts(text);
        View row = find(text);
        // The climb stops at the direct child of an AdapterView; the text must be inside one, or
        // it runs past the root.
        while (!(row.getParent() instanceof AdapterView))
            row = (View) row.getParent();
        return row;
    }

    /** Swipes the row of a swipe-menu list (basket, notifications) left and taps the Delete it shows. */
    protected void swipeAndDelete(String line) {
        View row = row(line), list = (View) row.getParent();
        long t = SystemClock.uptimeMillis();
        // The touch starts at 90% of the width and moves 60 px six times, then lifts 360 px to the
        // left. With a 1000 px list that is 900, 840 … 540 px, all on the row's middle line.
        float x = list.getWidth() * 0.9f, y = row.getTop() + row.getHeight() / 2f;
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 6; i++)
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x - i * 60, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 70, MotionEvent.ACTION_UP, x - 360, y, 0));
        idle();
        ArrayList<View> delete = new ArrayList<>();
        row.findViewsWithText(delete, "Delete", View.FIND_VIEWS_WITH_TEXT);
        // Fails with an index error if the swipe did not reveal a Delete inside the row.
        delete.get(0).performClick();
        idle();
    }

    protected void pick(String text) {
        View row = row(text);
        AdapterView<?> list = (AdapterView<?>) row.getParent();
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        idle();
    }

    /** The first shown view of this type under the given one. */
    protected static <T extends View> T first(View view, Class<T> type) {
        // Pre-order and depth-first: the view is tested before its children, and hidden views
        // never match.
        if (type.isInstance(view) && view.isShown())
            return type.cast(view);
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = first(((ViewGroup) view).getChildAt(i), type);
            if (found != null)
                return found;
        }
        return null;
    }

    protected void waitUntil(String what, BooleanSupplier condition) {
        // Up to 20 s on the wall clock, idling the looper every 20 ms so the server's answers are
        // delivered.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            idle();
            if (condition.getAsBoolean())
                return;
            if (System.currentTimeMillis() > end)
                fail("timed out waiting for " + what + "; the screen shows " + texts());
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    protected void waitForTexts(String... expected) {
        for (String text : expected)
            waitUntil("'" + text + "'", () -> find(text) != null);
    }

    /**
     * Waits for a message, then lets it time out: a Snackbar queued behind a shown one is held only weakly by the
     * support library's SnackbarManager and may be garbage-collected before its turn, so it would never show.
     */
    protected void waitForMessage(String message) {
        waitForTexts(message);
        // The 4 s lets this message time out, so the next one is shown straight away instead of
        // queued.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
    }

    /** The texts of the shown views, the activity's first, then those of the dialogs shown on top. */
    protected List<String> texts() {
        List<String> texts = new ArrayList<>();
        for (View root : roots())
            collect(root, texts);
        return texts;
    }

    /** The shown view whose text is the given one (the topmost window first). */
    protected View find(String text) {
        List<View> roots = roots();
        // Dialogs are added after the activity, so walking backwards searches the topmost window
        // first.
        for (int i = roots.size() - 1; i >= 0; i--) {
            View view = find(roots.get(i), text);
            if (view != null)
                return view;
        }
        return null;
    }

    protected void tap(String text) {
        waitForTexts(text);
        View view = find(text);
        // Climbs to the nearest clickable ancestor, since labels inside a button usually do not
        // take clicks themselves.
        while (!view.isClickable() && view.getParent() instanceof View)
            view = (View) view.getParent();
        view.performClick();
        idle();
    }

    private List<View> roots() {
        List<View> roots = new ArrayList<>();
        roots.add(activity.getWindow().getDecorView());
        for (Dialog dialog : ShadowDialog.getShownDialogs())
            if (dialog.isShowing())
                roots.add(dialog.getWindow().getDecorView());
        return roots;
    }

    private static void collect(View view, List<String> texts) {
        // INVISIBLE and GONE views are skipped with their whole subtree.
        if (view.getVisibility() != View.VISIBLE)
            return;
        // Empty texts are left out, so the timeout message lists only what a user could read.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                collect(((ViewGroup) view).getChildAt(i), texts);
    }

    private static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE)
            return null;
        // contentEquals compares the characters, so styled or spanned text still matches plain
        // text.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()))
            return view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null)
                    return found;
            }
        return null;
    }
}
