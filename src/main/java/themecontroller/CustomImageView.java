/*
 * Image view that chooses and colours its icon from the custom ImageIn attribute set in XML. Two
 * roles load a bundled icon and tint it with a ThemeUtility text colour; two others take a ready
 * drawable from ThemeUtility helpers. Only the constructors given an AttributeSet apply it.
 */
package themecontroller;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.t2s.main.R;

public class CustomImageView extends AppCompatImageView {

    public CustomImageView(Context context) {
        super(context);
    }

    public CustomImageView(Context context, AttributeSet attrs) {
        super(context,attrs);
        setSourceImage(context,attrs);
    }

    public CustomImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setSourceImage(context,attrs);
    }


    /**
     * A null attribute returns early and an unknown value matches no case, so any src given in XML
     * stays. The TypedArray is recycled before the switch because only its string is needed.
     */
    public void setSourceImage(Context context, AttributeSet attributeSet) {
        TypedArray array = context.obtainStyledAttributes(attributeSet, R.styleable.CustomImageView);
        String image = array.getString(R.styleable.CustomImageView_ImageIn);
        array.recycle();
        if (image == null) {
            return;
        }
        switch (image) {
            case "BasketFragment":
                // SRC_ATOP keeps the icon's alpha shape and paints only its visible pixels in the
                // theme text colour, so the arrow's outline stays the same while its colour
                // follows the theme.
                Drawable drawable = ContextCompat.getDrawable(context, R.drawable.ic_keyboard_arrow_right_white_36dp);
                drawable.setColorFilter(Color.parseColor(ThemeUtility.textInTheme), PorterDuff.Mode.SRC_ATOP);
                super.setImageDrawable(drawable);
                break;
            case "Toolbar":
                Drawable drawableToolbar = ContextCompat.getDrawable(context, R.drawable.back_arrow);
                drawableToolbar.setColorFilter(Color.parseColor(ThemeUtility.textInToolBar), PorterDuff.Mode.SRC_ATOP);
                super.setImageDrawable(drawableToolbar);
                break;
            case "OrderTracking" :
                super.setImageDrawable(ThemeUtility.getBackArrowWhite(context));
                break;
            case "searchIcon" :
                super.setImageDrawable(ThemeUtility.getSearchIcon(context));
                break;
        }
    }
}
