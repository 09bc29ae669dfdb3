/*
 * Relative layout whose background is set from the custom relativelayoutIn attribute in XML, for
 * three named roles. For two of them the choice also depends on whether the stored app_type equals
 * CASH_AND_CARRY, ignoring case. That app type uses a fixed resource colour or the toolbar text
 * colour, and other app types use the theme colour. Styling runs only in constructors given an
 * AttributeSet.
 */
package themecontroller;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.t2s.main.R;

import utilities.GlobalPreferences;

public class CustomRelativeLayout extends RelativeLayout {

    public CustomRelativeLayout(Context context) {
        super(context);
    }

    public CustomRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(context,attrs);
    }

    public CustomRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setBackgroundColor(context,attrs);
    }

    public CustomRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        setBackgroundColor(context,attrs);
    }

    /**
     * Recycles the TypedArray before switching because only the string is kept. A missing or
     * unlisted value leaves the XML background untouched.
     */
    public void setBackgroundColor(Context context, AttributeSet attrs){
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.CustomRelativeLayout);
        String layoutType = array.getString(R.styleable.CustomRelativeLayout_relativelayoutIn);
        array.recycle();
        if (layoutType == null) {
            return;
        }
        switch (layoutType){
            case "Basket" :
                // CASH_AND_CARRY takes the fixed basketcolor resource instead of the theme colour.
                if(GlobalPreferences.getString("app_type").equalsIgnoreCase("CASH_AND_CARRY")) {
                    super.setBackgroundColor(ContextCompat.getColor(context, R.color.basketcolor));
                }else{
                    super.setBackgroundColor(Color.parseColor(ThemeUtility.themeColor));
                }
                break;
            case "AddonToolbar" :
                super.setBackgroundColor(Color.parseColor(ThemeUtility.toolBarColor));
                break;
            case "MenuListFragment" :{
                // SRC_ATOP recolours the rounded button shape but keeps its transparent areas, so
                // only its fill colour changes with the app type.
                Drawable drawable = ContextCompat.getDrawable(context,R.drawable.round_green_btn);
                if(GlobalPreferences.getString("app_type").equalsIgnoreCase("CASH_AND_CARRY")){
                    drawable.setColorFilter(Color.parseColor(ThemeUtility.textInToolBar),PorterDuff.Mode.SRC_ATOP);
                }else{
                    drawable.setColorFilter(Color.parseColor(ThemeUtility.themeColor),PorterDuff.Mode.SRC_ATOP);
                }
                super.setBackground(drawable);
                break;
            }
        }
    }


}
