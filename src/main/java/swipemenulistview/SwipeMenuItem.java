/*
 * Settings for one swipe-menu button: title text, title size, title colour, background drawable
 * and width, each stored as given.
 */
package swipemenulistview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;

public class SwipeMenuItem {

    private String title;
    /**
     * Plain fields with no checks: a zero or negative size or width is kept as passed.
     */
    private int titleSize;
    /**
     * Starts as black; titleSize and width start at 0 and background at null until their setters
     * run.
     */
    private int titleColor = Color.BLACK;
    private Drawable background;
    private int width;

    public SwipeMenuItem(Context context) {
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getTitleSize() {
        return titleSize;
    }

    // in sp
    public void setTitleSize(int titleSize) {
        this.titleSize = titleSize;
    }

    public int getTitleColor() {
        return titleColor;
    }

    public void setTitleColor(int titleColor) {
        this.titleColor = titleColor;
    }

    public Drawable getBackground() {
        return background;
    }

    public void setBackground(Drawable background) {
        this.background = background;
    }

    public int getWidth() {
        return width;
    }

    // in px
    public void setWidth(int width) {
        this.width = width;
    }
}
