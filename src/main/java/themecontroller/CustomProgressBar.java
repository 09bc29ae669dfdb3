/*
 * Progress bar that tints its indeterminate drawable with the theme colour from every constructor.
 */
package themecontroller;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class CustomProgressBar extends ProgressBar {
    public CustomProgressBar(Context context) {
        super(context);
        setStyle();
    }

    public CustomProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setStyle();
    }

    public CustomProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setStyle();
    }

    public CustomProgressBar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        setStyle();
    }

    public void setStyle() {
        // MULTIPLY scales each pixel by the theme colour, so white parts take the theme colour
        // exactly while darker parts stay proportionally darker.
        super.getIndeterminateDrawable().setColorFilter(Color.parseColor(ThemeUtility.themeColor),PorterDuff.Mode.MULTIPLY);
    }
}
