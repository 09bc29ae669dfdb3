/*
 * Swipe-to-refresh layout that lets horizontal drags reach its children. Each ACTION_DOWN records
 * the start x and clears the declined flag; during ACTION_MOVE, once horizontal travel passes the
 * system touch slop, it stops intercepting for the rest of that gesture.
 */
package utilities;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

public class CustomSwipeToRefresh extends SwipeRefreshLayout {

    private int touchSlop;
    private float prevX;
    /**
     * Stays true from the first large horizontal move until the next ACTION_DOWN, so a drag that
     * later turns vertical still cannot start a refresh.
     */
    private boolean declined;

    public CustomSwipeToRefresh(Context context, AttributeSet attrs) {
        super(context, attrs);

        final ViewConfiguration config = ViewConfiguration.get(context);
        // Scaled to screen density; if it is 16 pixels, a 20-pixel sideways move is declined while
        // a 10-pixel one is not.
        touchSlop = config.getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                prevX = ev.getX();
                declined = false;
                break;

            case MotionEvent.ACTION_MOVE:
                final float eventX = ev.getX();
                float dx = Math.abs(eventX - prevX);

                // Stop intercepting once the horizontal movement exceeds the touch slop
                if (declined || dx > touchSlop) {
                    declined = true;
                    return false;
                }
        }

        // Vertical movement is never checked here, so pull-down gestures still reach the normal
        // refresh handling.
        return super.onInterceptTouchEvent(ev);
    }
}
