/*
 * Abstract BaseAdapter: subclasses supply rows via getViewAndReusable, getView hands back only the
 * wrapped view, and change notifications may be routed through a SwipeMenuAdapter wrapper.
 */
package swipemenulistview;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

public abstract class BaseSwipeListAdapter extends BaseAdapter {
    private static final String TAG = "BaseSwipeAdapter";

    public SwipeMenuAdapter wrapperAdapter;

    public abstract ContentViewWrapper getViewAndReusable(int position, View convertView, ViewGroup parent);

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getViewAndReusable(position, convertView, parent).view;
    }

    /**
     * With alsoWrapper true and a wrapper set, only the wrapper's notifyDataSetChanged(true) is
     * called, not this adapter's own; otherwise, including when wrapperAdapter is null, this
     * adapter notifies its observers.
     */
    public void notifyDataSetChanged(boolean alsoWrapper) {
        if (alsoWrapper && wrapperAdapter != null) {
            wrapperAdapter.notifyDataSetChanged(alsoWrapper);
        } else {
            notifyDataSetChanged();
        }
    }
}
