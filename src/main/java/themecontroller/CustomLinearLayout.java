/*
 * Linear layout that, from every constructor, fills its background with the theme colour made
 * partly transparent.
 */
package themecontroller;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class CustomLinearLayout extends LinearLayout{
    /**
     * Static, so it is read from ThemeUtility.themeColor once, when this class is first loaded;
     * later changes to the theme colour are not seen.
     */
    public static String color = ThemeUtility.themeColor;
    public static String transparentLabel = "50";
    /**
     * Inserts the alpha after the leading '#', e.g. "#1A2B3C" becomes "#501A2B3C"; it expects a
     * #RRGGBB colour so the result is a valid #AARRGGBB string. Instance initialisers run before
     * each constructor body, so the value is ready for setBackgroundColor().
     */
    public String transparentColor = color.substring(0, 1) + transparentLabel + color.substring(1,color.length());

    public CustomLinearLayout(Context context) {
        super(context);
        setBackgroundColor();
    }

    public CustomLinearLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor();
    }

    public CustomLinearLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setBackgroundColor();
    }

    public CustomLinearLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        setBackgroundColor();
    }

    public void setBackgroundColor(){
        super.setBackgroundColor(Color.parseColor(transparentColor));
    }
}
