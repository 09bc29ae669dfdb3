// Stand-in for the android-target-tooltip library (not served here): shows the text in a popup above the anchor and closes it after the given time.
package it.sephiroth.android.library.tooltip;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

public final class Tooltip {

    public enum Gravity {
        TOP
    }

    private Tooltip() {
    }

    public static TooltipView make(Context context, Builder builder) {
        return new TooltipView(context, builder);
    }

    public static final class ClosePolicy {

        boolean insideClose;
        boolean insideConsume;
        boolean outsideClose;
        boolean outsideConsume;

        public ClosePolicy insidePolicy(boolean close, boolean consume) {
            insideClose = close;
            insideConsume = consume;
            return this;
        }

        public ClosePolicy outsidePolicy(boolean close, boolean consume) {
            outsideClose = close;
            outsideConsume = consume;
            return this;
        }
    }

    public static final class Builder {

        int styleId;
        View anchorView;
        Point anchorPoint;
        ClosePolicy closePolicy = new ClosePolicy();
        long showDuration;
        CharSequence text;
        int maxWidth;

        public Builder(int id) {
        }

        public Builder withStyleId(int styleId) {
            this.styleId = styleId;
            return this;
        }

        public Builder anchor(View view, Gravity gravity) {
            this.anchorView = view;
            this.anchorPoint = null;
            return this;
        }

        public Builder anchor(Point point, Gravity gravity) {
            this.anchorPoint = new Point(point);
            this.anchorView = null;
            return this;
        }

        public Builder closePolicy(ClosePolicy policy, long milliseconds) {
            this.closePolicy = policy;
            this.showDuration = milliseconds;
            return this;
        }

        /**
         * This is ignored here. In the library, the close policy takes effect only after this
         * delay.
         */
        public Builder activateDelay(long milliseconds) {
            return this;
        }

        /**
         * This is ignored here, so show() posts the popup straight away. The library waits this
         * long before showing the tooltip.
         */
        public Builder showDelay(long milliseconds) {
            return this;
        }

        public Builder text(CharSequence text) {
            this.text = text;
            return this;
        }

        public Builder maxWidth(int maxWidth) {
            this.maxWidth = maxWidth;
            return this;
        }

        /**
         * No arrow is drawn here, whatever the argument. The library draws an arrow pointing at
         * the anchor when this is true.
         */
        public Builder withArrow(boolean arrow) {
            return this;
        }

        /**
         * This is ignored here. The library draws an overlay on the anchor when this is true.
         */
        public Builder withOverlay(boolean overlay) {
            return this;
        }

        public Builder build() {
            return this;
        }
    }

    public static final class TooltipView {

        private final Context context;
        private final Builder builder;
        private final Handler handler = new Handler(Looper.getMainLooper());
        private PopupWindow popup;

        private final Runnable showRunnable = new Runnable() {
            @Override
            public void run() {
                showNow();
            }
        };

        private final Runnable hideRunnable = new Runnable() {
            @Override
            public void run() {
                hide();
            }
        };

        TooltipView(Context context, Builder builder) {
            this.context = context;
            this.builder = builder;
        }

        public void show() {
            handler.post(showRunnable);
        }

        public void hide() {
            handler.removeCallbacks(showRunnable);
            handler.removeCallbacks(hideRunnable);
            if (popup != null && popup.isShowing()) {
                try {
                    popup.dismiss();
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
            }
        }

        private void showNow() {
            View parent = builder.anchorView;
            if (parent == null && context instanceof Activity) {
                parent = ((Activity) context).getWindow().getDecorView();
            }
            if (parent == null || parent.getWindowToken() == null) {
                return;
            }
            TextView textView = new TextView(context, null, 0, builder.styleId);
            textView.setText(builder.text);
            if (builder.maxWidth > 0) {
                textView.setMaxWidth(builder.maxWidth);
            }
            textView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN && builder.closePolicy.insideClose) {
                        hide();
                    }
                    return builder.closePolicy.insideConsume;
                }
            });
            popup = new PopupWindow(textView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            popup.setOutsideTouchable(builder.closePolicy.outsideClose);
            popup.setFocusable(builder.closePolicy.outsideConsume);
            popup.setTouchInterceptor(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                        if (builder.closePolicy.outsideClose) {
                            hide();
                        }
                        return builder.closePolicy.outsideConsume;
                    }
                    return false;
                }
            });
            textView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            int w = textView.getMeasuredWidth();
            int h = textView.getMeasuredHeight();
            int[] at = new int[2];
            int aw = 0;
            if (builder.anchorView != null) {
                builder.anchorView.getLocationInWindow(at);
                aw = builder.anchorView.getWidth();
            } else {
                at[0] = builder.anchorPoint.x;
                at[1] = builder.anchorPoint.y;
            }
            int x = at[0] + aw / 2 - w / 2;
            int y = at[1] - h;
            try {
                popup.showAtLocation(parent, android.view.Gravity.NO_GRAVITY, Math.max(0, x), Math.max(0, y));
            } catch (RuntimeException e) {
                e.printStackTrace();
                return;
            }
            if (builder.showDuration > 0) {
                handler.postDelayed(hideRunnable, builder.showDuration);
            }
        }
    }
}
