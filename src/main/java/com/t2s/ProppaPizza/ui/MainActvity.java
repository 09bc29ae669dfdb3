/*
 * Hosts the tab bar and turns each tab tap into a fresh root fragment: the menu list, the order
 * history or the More hub. It also answers two BaseActivity hooks called after a login. One opens
 * the write-review screen on top of the stack; the other goes back one step to the More screen.
 */
package com.t2s.ProppaPizza.ui;

import android.os.Bundle;
import android.view.View;

import com.t2s.ProppaPizza.R;
import com.t2s.ProppaPizza.fragment.MoreFragment;
import com.t2s.ProppaPizza.fragment.WriteReviewFragment;
import com.t2s.main.BaseActivity;

import uifragment.MenuListFragment;
import uifragment.OrderHistoryFragment;

/**
 * The launcher: the menu first, with tabs to the order history and the More hub.
 */
public class MainActvity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // No setContentView happens here, so the layout holding the tab views has to come from
        // BaseActivity.onCreate, which is why super.onCreate must run before the lookups.
        super.onCreate(savedInstanceState);
        findViewById(R.id.tab_menu).setOnClickListener(this);
        findViewById(R.id.tab_orders).setOnClickListener(this);
        findViewById(R.id.tab_more).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tab_menu:
                // Each tap builds a new fragment instance and makes it the root, instead of
                // reusing one that is already shown.
                addFragmentAsRoot(MenuListFragment.newInstance());
                break;
            case R.id.tab_orders:
                addFragmentAsRoot(OrderHistoryFragment.newInstance());
                break;
            case R.id.tab_more:
                addFragmentAsRoot(MoreFragment.newInstance());
                break;
        }
    }

    @Override
    public void navigateWriteReviewAfterLogin() {
        addFragmentOnTop(WriteReviewFragment.newInstance());
    }

    @Override
    public void navigateMoreAfterLogin() {
        // Goes back one step instead of pushing a new More fragment.
        backButtonClick();
    }
}
