/*
 * Custom text view that sets a bundled font on every instance and, when inflated from XML, reads a
 * custom textIn attribute to pick colors, and sometimes a background or font, from the shared
 * ThemeUtility values. Each constructor calls init first for the font. The XML constructors then
 * call setTextColor(Context, AttributeSet), so any choice made there overrides the defaults from
 * init.
 */
package themecontroller;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.t2s.main.R;

import utilities.GlobalPreferences;

public class CustomTextView extends AppCompatTextView {

    /**
     * Code-only construction gets the font but no textIn styling, since there are no attributes to
     * read.
     */
    public CustomTextView(Context context) {
        super(context);
        init();
    }

    public CustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
        setTextColor(context, attrs);
    }

    public CustomTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
        setTextColor(context, attrs);
    }

    private void init() {
        // The typeface is read from assets afresh for each view, so this path must exist in the
        // app's assets folder.
        Typeface tf = Typeface.createFromAsset(getContext().getAssets(), "fonts/proxima-nova-regular.ttf");
        setTypeface(tf);
    }
    /**
     * Overloads TextView's setTextColor(int) with a different signature and calls
     * super.setTextColor to apply the actual color.
     */
    public void setTextColor(Context context,AttributeSet attrs){

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CustomTextView);

        // Read before recycle, because the TypedArray must not be used once it is returned.
        String str = a.getString(R.styleable.CustomTextView_textIn);
        a.recycle();
        // No textIn attribute set: keep the default styling
        if (str == null) {
            return;
        }
        // The String switch is exact and case sensitive, so an unrecognised or differently cased
        // value leaves the view unchanged. Colors are read from ThemeUtility at this moment, so
        // they reflect whatever those statics hold when the view is built.
        switch (str)
        {
          case "TextInToolbar":
                super.setTextColor(Color.parseColor(ThemeUtility.textInToolBar));
                break;
            case "TextInTheme":
                super.setTextColor(Color.parseColor(ThemeUtility.textInTheme));
                break;
            case "WaitTimeText":
                // Cash-and-carry apps use the main theme color, and every other app type uses
                // textInTheme.
                if (GlobalPreferences.getString("app_type").equalsIgnoreCase("CASH_AND_CARRY"))
                    super.setTextColor(Color.parseColor(ThemeUtility.themeColor));
                else
                    super.setTextColor(Color.parseColor(ThemeUtility.textInTheme));
                break;
            case "TextInTakeawayNameTheme":
                super.setTextColor(Color.parseColor(ThemeUtility.textInTheme));
                break;
            case "LoginText":
                super.setTextColor(Color.WHITE);
                break;
            case "ThemeText":
                super.setTextColor(Color.WHITE);
                break;
            case "GreenText":
                super.setTextColor(Color.parseColor(ThemeUtility.orderThemeColor));
                break;
            case "AddonRemove":
                super.setBackground(ThemeUtility.getGreenBgLeftCorner(context));
                super.setTextColor(Color.WHITE);
                break;
            case "AddonItemCount":
                // ThemeUtility recolors only this drawable's border, while the fill stays as
                // defined in the resource.
                super.setBackground(ThemeUtility.getRectangleWithLeftCorner(context));
                super.setTextColor(Color.parseColor(ThemeUtility.orderThemeColor));
                break;

            case "AddonAdd":
                super.setBackground(ThemeUtility.getWhiteBgRightCorner(context));
                super.setTextColor(Color.WHITE);
                break;

            case "OrderTracking":
                // This runs after init, so the italic font replaces the default one for
                // order-tracking text only.
                Typeface tf = Typeface.createFromAsset(getContext().getAssets(), "fonts/lobster-two.italic.ttf");
                setTypeface(tf);
                super.setTextColor(Color.parseColor(ThemeUtility.textInTheme));
                break;

            }

    }
}
