/*
 * Intercepts every touch in dispatchTouchEvent before the ListView sees it. A small state machine,
 * touchMode, decides whether a gesture scrolls the list, drags one row's menu, or only closes the
 * row that is open. At most one row is open, recorded by adapter position in openPosition, because
 * a down on any other row while one is open closes it and blocks the gesture. Rows are looked up
 * as SwipeMenuLayout children either by touch point or by position. The adapter is wrapped in a
 * SwipeMenuAdapter that is given this list, and menu item taps come back through onMenuItemClick.
 */
package swipemenulistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A ListView whose rows swipe open (a horizontal drag to the left) to show the menu that the SwipeMenuCreator makes
 * for them. A tap on a menu item calls the OnMenuItemClickListener and, unless it returns true, closes the row.
 */
public class SwipeMenuListView extends ListView {

    public interface OnMenuItemClickListener {
        /**
         * position is the row's adapter position and index is the tapped item's place in the menu.
         */
        boolean onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    private static final int TOUCH_NONE = 0;
    /**
     * Vertical movement passed the slop first, so the rest of the gesture goes to the list.
     */
    private static final int TOUCH_SCROLLING = 1;
    /**
     * A horizontal drag owns the gesture and moves touchRow's offset.
     */
    private static final int TOUCH_SWIPING = 2;
    private static final int TOUCH_PENDING_CLOSE = 3; // down on the open row's content: a tap closes it
    private static final int TOUCH_BLOCKED = 4;       // down elsewhere while a row is open: it closes, the rest is eaten

    /**
     * Distance in pixels a finger must move before a move counts as a scroll or a swipe.
     */
    private final int touchSlop;
    private SwipeMenuCreator menuCreator;
    private OnMenuItemClickListener onMenuItemClickListener;
    /**
     * Adapter position of the open row, or -1 when none is open.
     */
    private int openPosition = -1;

    private int touchMode = TOUCH_NONE;
    /**
     * Reset to the finger's x when a swipe starts, so later dx values are measured from there.
     */
    private float downX;
    private float downY;
    /**
     * Row offset when the swipe started; each move sets it plus dx, so a swipe started on a closed
     * row at x 470 gives offset 70 at x 400.
     */
    private int startOffset;
    /**
     * Row under the finger at the last down, or null when the down missed every swipe row.
     */
    private SwipeMenuLayout touchRow;

    public SwipeMenuListView(Context context) {
        this(context, null);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.listViewStyle);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        this.menuCreator = menuCreator;
    }

    SwipeMenuCreator getMenuCreator() {
        return menuCreator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        this.onMenuItemClickListener = listener;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Positions from a previous adapter mean nothing for the new one, so any open record is
        // dropped.
        openPosition = -1;
        if (adapter == null) {
            super.setAdapter(null);
            return;
        }
        SwipeMenuAdapter wrapper = new SwipeMenuAdapter(getContext(), adapter);
        wrapper.setListView(this);
        // An adapter of type BaseSwipeListAdapter is handed the wrapper in its wrapperAdapter
        // field.
        if (adapter instanceof BaseSwipeListAdapter) {
            ((BaseSwipeListAdapter) adapter).wrapperAdapter = wrapper;
        }
        super.setAdapter(wrapper);
    }

    public void smoothCloseMenu() {
        // When the open row is scrolled off screen, only the record is cleared because there is no
        // view to animate.
        SwipeMenuLayout row = openPosition != -1 ? rowAtPosition(openPosition) : null;
        openPosition = -1;
        if (row != null) {
            row.smoothClose();
        }
    }

    boolean isMenuOpen(int position) {
        return position == openPosition;
    }

    void forgetOpenMenu() {
        openPosition = -1;
    }

    /**
     * No listener counts as false, so the row closes; the open record is cleared only if it named
     * this row.
     */
    void onMenuItemClick(SwipeMenuLayout row, int index) {
        boolean keepOpen = onMenuItemClickListener != null
                && onMenuItemClickListener.onMenuItemClick(row.getPosition(), row.getMenu(), index);
        if (!keepOpen) {
            if (openPosition == row.getPosition()) {
                openPosition = -1;
            }
            row.smoothClose();
        }
    }

    private SwipeMenuLayout rowAtPosition(int position) {
        // Adapter positions exclude headers, so the header count is added and the first visible
        // position subtracted: with one header, first visible 3 and position 5, the child index is
        // 3.
        int index = position + getHeaderViewsCount() - getFirstVisiblePosition();
        View child = index >= 0 && index < getChildCount() ? getChildAt(index) : null;
        // The position check skips a child that now shows another row.
        if (child instanceof SwipeMenuLayout && ((SwipeMenuLayout) child).getPosition() == position) {
            return (SwipeMenuLayout) child;
        }
        return null;
    }

    private SwipeMenuLayout rowAt(float x, float y) {
        // A point on a divider or past the last row gives INVALID_POSITION; a child that is not a
        // SwipeMenuLayout, such as a header, also yields null.
        int position = pointToPosition((int) x, (int) y);
        if (position == INVALID_POSITION) {
            return null;
        }
        View child = getChildAt(position - getFirstVisiblePosition());
        return child instanceof SwipeMenuLayout ? (SwipeMenuLayout) child : null;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // A consumed event never reaches the ListView, so the list neither scrolls nor clicks for
        // it.
        return handleSwipe(ev) || super.dispatchTouchEvent(ev);
    }

    // true when the event belongs to a swipe (or to closing an open row) and the list must not see it
    private boolean handleSwipe(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                downX = ev.getX();
                downY = ev.getY();
                touchRow = rowAt(downX, downY);
                touchMode = TOUCH_NONE;
                // With no open row the down passes on, so taps and scrolls work until a swipe
                // takes over.
                if (openPosition == -1) {
                    return false;
                }
                SwipeMenuLayout openRow = rowAtPosition(openPosition);
                if (openRow != null && openRow == touchRow) {
                    // A down inside the open menu passes to the list so the item view can receive
                    // its click.
                    if (openRow.isInMenu(downX - openRow.getLeft())) {
                        return false;
                    }
                    // On the open row's content the gesture is held back: a tap closes the row and
                    // a horizontal drag moves it.
                    touchMode = TOUCH_PENDING_CLOSE;
                } else {
                    smoothCloseMenu();
                    // Anywhere else, the open row closes now and every later event of this gesture
                    // is consumed.
                    touchMode = TOUCH_BLOCKED;
                }
                return true;
            }
            case MotionEvent.ACTION_MOVE: {
                // Positive dx means the finger moved left, the opening direction.
                float dx = downX - ev.getX();
                float dy = downY - ev.getY();
                switch (touchMode) {
                    case TOUCH_BLOCKED:
                        return true;
                    case TOUCH_SCROLLING:
                        return false;
                    case TOUCH_SWIPING:
                        touchRow.setOffset((int) (startOffset + dx));
                        return true;
                    default:
                        break;
                }
                // A swipe starts on a row with a menu once horizontal movement passes the slop and
                // exceeds vertical movement, from either the none or the pending-close state.
                if (touchRow != null && touchRow.hasMenu() && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy)) {
                    if (touchMode == TOUCH_NONE) {
                        // In the none state the list already saw the down, so it gets a cancel
                        // copy to drop its pressed state and pending tap; in pending-close it
                        // never saw the down.
                        MotionEvent cancel = MotionEvent.obtain(ev);
                        cancel.setAction(MotionEvent.ACTION_CANCEL);
                        super.dispatchTouchEvent(cancel);
                        cancel.recycle();
                    }
                    touchMode = TOUCH_SWIPING;
                    startOffset = touchRow.getOffset();
                    // Re-anchoring here keeps the row from jumping by the slop distance when the
                    // drag begins.
                    downX = ev.getX();
                    if (getParent() != null) {
                        // Stops ancestors from intercepting the rest of the drag.
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                    return true;
                }
                if (touchMode == TOUCH_NONE && Math.abs(dy) > touchSlop) {
                    touchMode = TOUCH_SCROLLING;
                }
                // Pending-close stays consumed, so a vertical drag on the open row does not scroll
                // the list.
                return touchMode == TOUCH_PENDING_CLOSE;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                int mode = touchMode;
                touchMode = TOUCH_NONE;
                if (mode == TOUCH_SWIPING) {
                    // A cancel always closes; an up opens only past half the menu, so with
                    // menuWidth 210 the offset must exceed 105.
                    boolean open = ev.getActionMasked() == MotionEvent.ACTION_UP
                            && touchRow.getOffset() > touchRow.getMenuWidth() / 2;
                    if (open) {
                        // Swipes start only on the open row or when none is open, so replacing
                        // openPosition here never leaves two rows open.
                        openPosition = touchRow.getPosition();
                        touchRow.smoothOpen();
                    } else {
                        if (openPosition == touchRow.getPosition()) {
                            openPosition = -1;
                        }
                        touchRow.smoothClose();
                    }
                    return true;
                }
                if (mode == TOUCH_PENDING_CLOSE) {
                    smoothCloseMenu();
                    return true;
                }
                // A blocked gesture keeps consuming to its end; a scroll or an undecided tap goes
                // to the list.
                return mode == TOUCH_BLOCKED;
            }
            default:
                // Other actions, such as extra pointers, follow whichever side owns the gesture.
                return touchMode == TOUCH_SWIPING || touchMode == TOUCH_PENDING_CLOSE || touchMode == TOUCH_BLOCKED;
        }
    }
}
