/*
 * Pairs a row's content view with whether SwipeMenuAdapter may later recycle that row.
 */
package swipemenulistview;

import android.view.View;

public class ContentViewWrapper {

    public View view;
    public boolean reusable;

    public ContentViewWrapper(View view, boolean reusable) {
        this.view = view;
        this.reusable = reusable;
    }
}
