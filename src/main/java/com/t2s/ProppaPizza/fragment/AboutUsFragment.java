/*
 * Shows the store's name and description, both read from saved preferences, under the About Us
 * toolbar title. onCreateView only finds the two text views. The text itself is filled in
 * onFragmentResume, so it is read from preferences again whenever BaseFragment calls that hook.
 */
package com.t2s.ProppaPizza.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.t2s.ProppaPizza.R;

import uifragment.BaseFragment;

import utilities.AppConstants;
import utilities.GlobalPreferences;

/**
 * Fragment class to display the store's name and description.
 */

public class AboutUsFragment extends BaseFragment {

    private TextView storeName;
    private TextView storeDescription;

    public static AboutUsFragment newInstance() {
        return new AboutUsFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_about_us, container, false);
        storeName = (TextView) rootView.findViewById(R.id.storeName);
        storeDescription = (TextView) rootView.findViewById(R.id.storeDescription);
        return rootView;
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onFragmentResume() {
        try {
            appInstance.setToolbarTitle(getString(R.string.about_us));
            storeName.setText(GlobalPreferences.getString(AppConstants.STORE_NAME));
            String description = GlobalPreferences.getString(AppConstants.STORE_INFO);
            // An empty description shows a fixed fallback text. Any other value is parsed as HTML,
            // so its markup is rendered rather than shown as text. The single-argument
            // Html.fromHtml is deprecated, which is why the method suppresses deprecation
            // warnings.
            storeDescription.setText(description.isEmpty() ? "No Information Available" : Html.fromHtml(description));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
