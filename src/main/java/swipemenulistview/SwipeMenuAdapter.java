/*
 * Every ListAdapter call except getView passes straight to the wrapped adapter, so counts, ids,
 * view types and observers are its own. getView recycles a row only when the old layout reports
 * itself reusable, and hands the old inner view back to the wrapped adapter for its own recycling.
 * setListView must run before rows are built for menus to be filled and open state restored.
 */
package swipemenulistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.WrapperListAdapter;

/**
 * Wraps the list's adapter: each row is a SwipeMenuLayout holding the wrapped adapter's view and the row's menu.
 */
public class SwipeMenuAdapter implements WrapperListAdapter {

    private final Context context;
    private final ListAdapter adapter;
    /**
     * null until setListView runs; until then new rows get an empty SwipeMenu and none is bound as
     * open.
     */
    private SwipeMenuListView listView;

    public SwipeMenuAdapter(Context context, ListAdapter adapter) {
        this.context = context;
        this.adapter = adapter;
    }

    void setListView(SwipeMenuListView listView) {
        this.listView = listView;
    }

    /**
     * When closeMenus is true, the list view forgets its open menu first. Then the wrapped adapter
     * is notified: a BaseSwipeListAdapter through its boolean overload with false, a plain
     * BaseAdapter through notifyDataSetChanged(); any other ListAdapter gets no call.
     */
    public void notifyDataSetChanged(boolean closeMenus) {
        if (closeMenus && listView != null) {
            listView.forgetOpenMenu();
        }
        if (adapter instanceof BaseSwipeListAdapter) {
            ((BaseSwipeListAdapter) adapter).notifyDataSetChanged(false);
        } else if (adapter instanceof BaseAdapter) {
            ((BaseAdapter) adapter).notifyDataSetChanged();
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SwipeMenuLayout layout = convertView instanceof SwipeMenuLayout ? (SwipeMenuLayout) convertView : null;
        // A layout marked not reusable is dropped, so its content view is not passed to the
        // wrapped adapter and a fresh layout is built.
        if (layout != null && !layout.isReusable()) {
            layout = null;
        }
        View oldContent = layout != null ? layout.getContentView() : null;
        View content;
        // Plain adapters give no reusable flag, so their rows default to reusable.
        boolean reusable = true;
        if (adapter instanceof BaseSwipeListAdapter) {
            ContentViewWrapper wrapper = ((BaseSwipeListAdapter) adapter).getViewAndReusable(position, oldContent, parent);
            content = wrapper.view;
            reusable = wrapper.reusable;
        } else {
            content = adapter.getView(position, oldContent, parent);
        }
        if (layout == null) {
            // Each new layout gets its own SwipeMenu, filled once by the menu creator; reused
            // layouts keep the menu they were built with.
            SwipeMenu menu = new SwipeMenu();
            if (listView != null && listView.getMenuCreator() != null) {
                listView.getMenuCreator().create(menu);
            }
            layout = new SwipeMenuLayout(context, content, menu, listView);
        } else if (content != oldContent) {
            layout.setContentView(content);
        }
        layout.bind(position, reusable, listView != null && listView.isMenuOpen(position));
        return layout;
    }

    @Override
    public ListAdapter getWrappedAdapter() {
        return adapter;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return adapter.areAllItemsEnabled();
    }

    @Override
    public boolean isEnabled(int position) {
        return adapter.isEnabled(position);
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        adapter.registerDataSetObserver(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        adapter.unregisterDataSetObserver(observer);
    }

    @Override
    public int getCount() {
        return adapter.getCount();
    }

    @Override
    public Object getItem(int position) {
        return adapter.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        return adapter.getItemId(position);
    }

    @Override
    public boolean hasStableIds() {
        return adapter.hasStableIds();
    }

    @Override
    public int getItemViewType(int position) {
        return adapter.getItemViewType(position);
    }

    @Override
    public int getViewTypeCount() {
        return adapter.getViewTypeCount();
    }

    @Override
    public boolean isEmpty() {
        return adapter.isEmpty();
    }
}
