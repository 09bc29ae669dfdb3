/*
 * Frame layout whose background is picked from the custom framelayoutIn attribute in its XML. The
 * value names a screen role, and each recognised role paints either a solid colour or a rounded
 * drawable coloured from ThemeUtility colour strings. Styling happens once, inside the
 * constructors that receive an AttributeSet; the context-only constructor leaves the default
 * background.
 */
package themecontroller;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.t2s.main.R;

public class CustomFrameLayout extends FrameLayout  {
    public CustomFrameLayout(@NonNull Context context) {
        super(context);
    }

    public CustomFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(context, attrs);
    }

    public CustomFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setBackgroundColor(context, attrs);
    }

    public CustomFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        setBackgroundColor(context, attrs);
    }

    /**
     * Overloads View.setBackgroundColor(int), and the int version is reached through super. It
     * reads the attribute, then recycles the TypedArray at once because only the string is kept. A
     * missing attribute returns early, and any unlisted value matches no case, so both keep the
     * background set in XML.
     */
    public void setBackgroundColor(Context context, AttributeSet attrs){
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.CustomFrameLayout);
        String layoutType = array.getString(R.styleable.CustomFrameLayout_framelayoutIn);
        array.recycle();
        if (layoutType == null) {
            return;
        }
        switch (layoutType){
            case "ToolbarLayout" :
                super.setBackgroundColor(Color.parseColor(ThemeUtility.toolBarColor));
                break;
            case "ViewOrder" :
                super.setBackgroundColor(Color.parseColor(ThemeUtility.orderThemeColor));
                break;
            case "Login" :{
                GradientDrawable drawable = (GradientDrawable)getResources().getDrawable(R.drawable.login_btn_bg);
                drawable.setStroke(getResources().getDimensionPixelSize(R.dimen.size1),Color.parseColor(ThemeUtility.orderThemeColor));
                drawable.setColor(Color.parseColor(ThemeUtility.orderThemeColor));
                super.setBackground(drawable);
                break;
            }
            // mutate() gives this view its own copy of the drawable's shared state, so changing
            // the stroke and fill here does not recolour other views that use
            // green_border_white_bg.
            case "GreenBorder" : {
                GradientDrawable drawable = (GradientDrawable)getResources().getDrawable(R.drawable.green_border_white_bg).mutate();
                drawable.setStroke(getResources().getDimensionPixelSize(R.dimen.size1),Color.parseColor(ThemeUtility.orderThemeColor));
                drawable.setColor(Color.WHITE);
                super.setBackground(drawable);
                break;
            }
            // Same shape and stroke as GreenBorder, but filled with the order colour as well, so
            // the border and the fill match.
            case "DrawableButton" : {
                GradientDrawable drawable = (GradientDrawable)getResources().getDrawable(R.drawable.green_border_white_bg).mutate();
                drawable.setStroke(getResources().getDimensionPixelSize(R.dimen.size1),Color.parseColor(ThemeUtility.orderThemeColor));
                drawable.setColor(Color.parseColor(ThemeUtility.orderThemeColor));
                super.setBackground(drawable);
                break;
            }
        }
    }

}
