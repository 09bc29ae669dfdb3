package com.t2s.ProppaPizza.support;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * The vertical scroll container of the forms (reserve a table).
 */

public class VerticalScrollview extends ScrollView {

    public VerticalScrollview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
