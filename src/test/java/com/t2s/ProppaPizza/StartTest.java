/*
 * Checks the app's start under Robolectric with native graphics. The first screen must show the
 * menu categories, and the store data must be applied even when it arrives while the activity is
 * stopped. A store answer without its status must still keep its other fields. The first test also
 * draws the window into a PNG under target and prints every text on the screen.
 */
package com.t2s.ProppaPizza;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.view.View;

import com.t2s.ProppaPizza.ui.MainActvity;
import com.t2s.main.BaseActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The start: the app opens, loads the store and the menu from the server, and shows the categories. Run alone
 * (README) it writes the first screen to target/start-screen.png and prints the texts it shows.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest extends AppTestCase {

    @Test
    public void opensOnTheMenuCategories() throws Exception {
        launch("Pizzas", "Sides", "Drinks");
        assertTrue(texts().contains("Proppa Pizza"));
        assertFalse("the Free category is the free gifts, not a menu category", texts().contains("Free"));

        View screen = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, so launch must have finished layout;
        // the class's native graphics mode makes draw produce real pixels.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File png = new File("target/start-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("First screen (" + png.getAbsolutePath() + "):");
        for (String text : texts())
            System.out.println("  " + text);
    }

    @Test
    public void storeDataArrivingWhileTheAppIsInTheBackgroundShowsTheMenuOnReturn() {
        ActivityController<MainActvity> controller = Robolectric.buildActivity(MainActvity.class);
        synchronized (server.state()) {     // the server answers once the app is in the background
            activity = controller.setup().pause().saveInstanceState(new Bundle()).stop().get();
        }
        // Once the lock is released the server answers while the activity is stopped, and that
        // answer sets the fragment.
        waitUntil("the store data", () -> BaseActivity.fragment != null);
        // Restarting and resuming must then show the categories that were loaded in the
        // background.
        controller.restart().resume();
        waitForTexts("Pizzas", "Sides", "Drinks");
    }

    @Test
    public void aStoreWithoutItsStatusKeepsTheRestOfItsData() {
        // Without store_status in the store answer, the other store fields, such as the logo URL,
        // must still be saved.
        server.state().store.remove("store_status");
        server.state().store.getAsJsonObject("images").addProperty("app_logo_image_url", server.baseUrl() + "logo.png");
        launch("Pizzas");
        assertEquals(server.baseUrl() + "logo.png", prefs().getString("app_logo_image", ""));
    }
}
