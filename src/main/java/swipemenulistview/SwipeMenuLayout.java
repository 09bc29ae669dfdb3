/*
 * Holds one list row: the adapter's content view plus a horizontal strip of menu item views laid
 * out just past the row's right edge. Revealing the menu never lays the children out again.
 * Instead both are shifted left by the same translation, the offset, which stays between 0 and the
 * summed item widths. SwipeMenuListView drives the offset with setOffset during a drag and with
 * smoothOpen or smoothClose afterwards. bind sets the position and offset at once, and a tap on an
 * item is reported back to the list with that item's index.
 */
package swipemenulistview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

/**
 * A row of the SwipeMenuListView: the adapter's view with the row's menu laid out beyond its right edge; opening the
 * menu slides both left by the menu's width.
 */
public class SwipeMenuLayout extends ViewGroup {

    /**
     * Length of the open and close animations in milliseconds.
     */
    private static final int ANIMATION_MS = 200;

    private final SwipeMenu menu;
    private final LinearLayout menuView;
    /**
     * Sum of the item widths in pixels and the upper bound of offset; zero means the row cannot
     * swipe.
     */
    private final int menuWidth;
    private View contentView;
    /**
     * Adapter position this row is bound to; -1 until bind is first called.
     */
    private int position = -1;
    private boolean reusable = true;
    /**
     * How far, in pixels, both children are shifted left: 0 is closed and menuWidth is fully open.
     */
    private int offset;
    /**
     * Animation started by animateTo; setOffset cancels it and sets it back to null so its frames
     * cannot overwrite a newer offset.
     */
    private ValueAnimator animator;

    public SwipeMenuLayout(Context context, View contentView, SwipeMenu menu, final SwipeMenuListView listView) {
        super(context);
        this.menu = menu;
        menuView = new LinearLayout(context);
        menuView.setOrientation(LinearLayout.HORIZONTAL);
        int width = 0;
        List<SwipeMenuItem> items = menu.getMenuItems();
        // Each item becomes a centred TextView as wide as the item and as tall as the row; for
        // example, widths 90 and 120 give menuWidth 210.
        for (int i = 0; i < items.size(); i++) {
            SwipeMenuItem item = items.get(i);
            TextView itemView = new TextView(context);
            itemView.setGravity(Gravity.CENTER);
            itemView.setBackground(item.getBackground());
            itemView.setText(item.getTitle());
            itemView.setTextColor(item.getTitleColor());
            // A title size of zero or less keeps the TextView's default size; otherwise it is read
            // as sp.
            if (item.getTitleSize() > 0) {
                itemView.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.getTitleSize());
            }
            // The loop index is copied into a final local so each listener reports its own item's
            // index.
            final int index = i;
            itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listView != null) {
                        listView.onMenuItemClick(SwipeMenuLayout.this, index);
                    }
                }
            });
            menuView.addView(itemView, new LinearLayout.LayoutParams(item.getWidth(), LayoutParams.MATCH_PARENT));
            width += item.getWidth();
        }
        menuWidth = width;
        // The content is put at child index 0 and the menu after it; the offset is still 0 here,
        // so neither is shifted yet.
        setContentView(contentView);
        addView(menuView);
    }

    public View getContentView() {
        return contentView;
    }

    void setContentView(View view) {
        if (contentView != null) {
            removeView(contentView);
        }
        // A view can have only one parent, so one still attached elsewhere is detached before
        // addView.
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        contentView = view;
        addView(view, 0);
        // A replacement content view takes the current offset so it stays aligned with the menu
        // strip.
        view.setTranslationX(-offset);
    }

    public SwipeMenu getMenu() {
        return menu;
    }

    public int getPosition() {
        return position;
    }

    boolean isReusable() {
        return reusable;
    }

    void bind(int position, boolean reusable, boolean open) {
        this.position = position;
        this.reusable = reusable;
        // Jumps straight to fully open or closed without animating, cancelling any running
        // animation.
        setOffset(open ? menuWidth : 0);
    }

    boolean hasMenu() {
        return menuWidth > 0;
    }

    int getMenuWidth() {
        return menuWidth;
    }

    int getOffset() {
        return offset;
    }

    // x in this row's coordinates
    boolean isInMenu(float x) {
        // The visible part of the menu spans the last offset pixels of the row: with width 1080
        // and offset 210, x from 870 up is in the menu, and a closed row has none.
        return offset > 0 && x >= getWidth() - offset;
    }

    void setOffset(int offset) {
        // Cancelling first stops a running animation from overwriting this value on its next
        // frame.
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        applyOffset(offset);
    }

    private void applyOffset(int offset) {
        // Clamped to 0..menuWidth so a drag past either end stops there: with menuWidth 210, 300
        // becomes 210 and -40 becomes 0.
        this.offset = Math.max(0, Math.min(menuWidth, offset));
        // Only the translation moves; layout positions stay as onLayout set them.
        contentView.setTranslationX(-this.offset);
        menuView.setTranslationX(-this.offset);
    }

    void smoothOpen() {
        animateTo(menuWidth);
    }

    void smoothClose() {
        animateTo(0);
    }

    private void animateTo(int target) {
        // Re-applying the current offset cancels any running animation, so the new one starts from
        // wherever the old one stopped.
        setOffset(offset);
        // A detached row, or one already at the target, is set at once instead of animated.
        if (!isAttachedToWindow() || target == offset) {
            applyOffset(target);
            return;
        }
        animator = ValueAnimator.ofInt(offset, target);
        animator.setDuration(ANIMATION_MS);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Frames go through applyOffset, not setOffset, because setOffset would cancel
                // this very animator.
                applyOffset((Integer) animation.getAnimatedValue());
            }
        });
        animator.start();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        LayoutParams lp = contentView.getLayoutParams();
        // The content's own layout height, or wrap content when it has no LayoutParams, decides
        // the row height.
        int contentHeightSpec = getChildMeasureSpec(heightMeasureSpec, 0, lp != null ? lp.height : LayoutParams.WRAP_CONTENT);
        int width;
        // With no width limit the row takes the content's preferred width; otherwise the content
        // is forced to the full given width.
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            contentView.measure(widthMeasureSpec, contentHeightSpec);
            width = contentView.getMeasuredWidth();
        } else {
            width = MeasureSpec.getSize(widthMeasureSpec);
            contentView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), contentHeightSpec);
        }
        int height = contentView.getMeasuredHeight();
        // The menu is measured exactly menuWidth wide and as tall as the content, so its items
        // fill the row height.
        menuView.measure(MeasureSpec.makeMeasureSpec(menuWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int height = b - t;
        contentView.layout(0, 0, width, height);
        // The menu sits from width to width plus menuWidth, outside the row's bounds, and appears
        // only when the translation pulls it in.
        menuView.layout(width, 0, width + menuWidth, height);
    }
}
