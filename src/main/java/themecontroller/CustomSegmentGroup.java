/*
 * SegmentedGroup from a third-party library, tinted with the order theme colour as soon as it is
 * built, with white passed as its second colour.
 */
package themecontroller;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;

import info.hoang8f.android.segmented.SegmentedGroup;

public class CustomSegmentGroup extends SegmentedGroup {

    public CustomSegmentGroup(Context context) {
        super(context);
        setStyle();
    }

    public CustomSegmentGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        setStyle();
    }

    public void setStyle(){
        super.setTintColor(Color.parseColor(ThemeUtility.orderThemeColor),Color.WHITE);
    }
}
