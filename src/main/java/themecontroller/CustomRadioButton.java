/*
 * Radio button that tints its button with the order theme colour when it is built, except when the
 * stored app_type equals FOODHUB, ignoring case.
 */
package themecontroller;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.support.v7.widget.AppCompatRadioButton;
import android.util.AttributeSet;

import utilities.GlobalPreferences;

public class CustomRadioButton extends AppCompatRadioButton {
    public CustomRadioButton(Context context) {
        super(context);
        setStyle();
    }

    public CustomRadioButton(Context context, AttributeSet attrs) {
        super(context,attrs);
        setStyle();
    }

    public CustomRadioButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setStyle();
    }

    /**
     * Called last in each constructor, so it overrides the tint from the theme or XML; the
     * one-entry list applies the colour for the enabled state.
     */
    public void setStyle(){
        if(!GlobalPreferences.getString("app_type").equalsIgnoreCase("FOODHUB")) {
            int states[][] = {{android.R.attr.state_enabled}};
            int colors[] = {Color.parseColor(ThemeUtility.orderThemeColor)};
            ColorStateList stateList = new ColorStateList(states, colors);
            super.setButtonTintList(stateList);
        }
    }
}
