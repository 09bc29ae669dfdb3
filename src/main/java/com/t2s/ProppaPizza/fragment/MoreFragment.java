/*
 * Builds the "More" screen: it inflates the layout, wires a row of tiles whose taps `onClick`
 * routes by view id to other screens through `BaseActivity.appInstance.addFragmentOnTop`, and
 * switches one tile's label between login and profile from `Utility.isLoggedIn()`. The login state
 * is cached in a field by `checkLoginStatus`, which runs on view creation and again whenever
 * `onFragmentResume` fires, and the profile tile reads that cached value. The version label also
 * hides a store-and-server switch dialog. Confirming that dialog writes preferences and then
 * restarts the app through an alarm and process exit.
 */
package com.t2s.ProppaPizza.fragment;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.CoordinatorLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.t2s.ProppaPizza.R;
import com.t2s.ProppaPizza.ui.MainActvity;
import com.t2s.main.BaseActivity;

import uifragment.BaseFragment;
import uifragment.ConsentTermsAndPolicy;
import uifragment.LoginFragment;
import uifragment.NotificationFragment;
import uifragment.ProfileFragment;

import utilities.AppConstants;
import utilities.ConnectivityReceiver;
import utilities.GlobalPreferences;
import utilities.Utility;

/**
 * Fragment class to display More options.
 */

public class MoreFragment extends BaseFragment implements View.OnClickListener{

    /**
     * Cached result of `Utility.isLoggedIn()` from the last `checkLoginStatus` call; the profile
     * tile in `onClick` decides between profile and login from this value, so it can be stale
     * until the next check.
     */
    private boolean isLoggedIn = false;

    /**
     * Label of the profile tile, rewritten by `checkLoginStatus` to either the profile or the
     * login string.
     */
    private TextView loginTxt;

    public static MoreFragment newInstance() {
        return new MoreFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_more, container, false);
        // Must run before `checkLoginStatus`, because that method writes to `loginTxt`, which is
        // only bound inside `initialize`.
        initialize(view);
        checkLoginStatus();
        appInstance.setToolbarTitle(appInstance.getString(R.string.more));
        return view;
    }

    /**
     * initialize() will perform the basic initialization operations for this fragment.
     */
    private void initialize(final View more_view){
        loginTxt = (TextView)more_view.findViewById(R.id.loginTxt);
        // `parentLayout` is not declared here, so it is inherited from `BaseFragment` and set for
        // use there.
        parentLayout = (CoordinatorLayout)more_view.findViewById(R.id.parentLayout);
        TextView versionTxt = (TextView)more_view.findViewById(R.id.versionInfo);
        try {
            // Prefixes the app's own version name with "V", so "1.2" becomes "V1.2" before it is
            // inserted into the `t2s_version` format string. If the package lookup throws, the
            // catch below skips the label and its tap listener, but the tiles further down are
            // still wired.
            String versionName = "V" + getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;
            versionTxt.setText(String.format(getString(R.string.t2s_version), versionName));
            // Tapping the version five times opens a hidden store/server switch for staff accounts
            versionTxt.setOnClickListener(new View.OnClickListener() {
                @SuppressLint("ResourceType")
                @Override
                public void onClick(View view) {
                    // Taps count only for a logged-in user whose stored email, lowercased,
                    // contains a fixed domain fragment; every other tap leaves `clickcount`
                    // unchanged.
                    if(Utility.isLoggedIn()&&GlobalPreferences.getString("email").toLowerCase().contains("vendor.example")){
                        clickcount = clickcount +1 ;
                        // The dialog opens only on exactly the fifth counted tap; the counter goes
                        // back to zero only through the dialog's OK or Cancel buttons.
                        if(clickcount == 5){
                            final Dialog siteChangePopup = Utility.getDialog(more_view.getContext(),R.layout.popup_menu);
                            siteChangePopup.setTitle(R.string.login_title);

                            RadioGroup bseUrlRadioGroup = (RadioGroup) siteChangePopup.findViewById(R.id.radio);
                            bseUrlRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                                @Override
                                public void onCheckedChanged(RadioGroup group, int checkedId) {
                                    // Stores the last checked radio id in a field, so it survives
                                    // across dialog openings; until some radio is picked it keeps
                                    // its previous value, which starts at 0.
                                    selectedId = checkedId;
                                }
                            });


                            Button OK_btn = (Button)siteChangePopup.findViewById(R.id.OK);
                            Button CANCEL_btn = (Button)siteChangePopup.findViewById(R.id.CANCEL);

                            CANCEL_btn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    siteChangePopup.dismiss();
                                    clickcount = 0;
                                }
                            });
                            OK_btn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view1) {
                                    EditText storeIdEditText = (EditText) siteChangePopup.findViewById(R.id.editText1);
                                    String id = storeIdEditText.getText().toString().trim();
                                    siteChangePopup.dismiss();
                                    clickcount = 0;
                                    // With an empty store id the dialog just closes, with nothing
                                    // saved and no restart.
                                    if(!id.isEmpty()){
                                        Utility.showProgress(appInstance);
                                        // The same trimmed id is written under both store-id keys.
                                        GlobalPreferences.putString("PREFERENCE_STORE_ID", id);
                                        GlobalPreferences.putString("TRACKING_STORE_ID", id);

                                        // When `selectedId` matches none of the four radio ids,
                                        // for example 0, `config_base_url` keeps whatever value
                                        // was stored before, and the next step applies that stored
                                        // value.
                                        if(selectedId == R.id.simpleRadioButton ) {
                                            GlobalPreferences.putString("config_base_url", "https://api.vendor.example/");

                                        } else if(selectedId == R.id.simpleRadioButton1 ) {
                                            GlobalPreferences.putString("config_base_url", "https://sso8.vendor-cdn.example/");
                                        } else if(selectedId == R.id.simpleRadioButton2 ) {
                                            GlobalPreferences.putString("config_base_url", "https://qa-api.vendor-cdn.example/");
                                        } else if(selectedId == R.id.simpleRadioButton3 ) {
                                            GlobalPreferences.putString("config_base_url", "https://api-test.vendor-cdn.example/");
                                        }

                                        // Applies the chosen base URL in memory at once and resets
                                        // profile data before the restart below.
                                        AppConstants.setBaseUrl(GlobalPreferences.getString("config_base_url"));
                                        ProfileFragment.resetUserData();
                                        // The `Handler` is created inside a click callback on the
                                        // main thread, so the runnable runs there after 3000 ms
                                        // while the progress indicator stays visible.
                                        new Handler().postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                appInstance.runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        Utility.hideProgress();
                                                        Intent mStartActivity = new Intent(appInstance, MainActvity.class);
                                                        // Request code for the pending launch intent;
                                                        // `FLAG_CANCEL_CURRENT` cancels any earlier pending
                                                        // intent with the same request code and intent
                                                        // before this one is created.
                                                        int mPendingIntentId = 123456;
                                                        PendingIntent mPendingIntent = PendingIntent.getActivity(appInstance, mPendingIntentId, mStartActivity,
                                                                PendingIntent.FLAG_CANCEL_CURRENT);
                                                        AlarmManager mgr = (AlarmManager) appInstance.getSystemService(Context.ALARM_SERVICE);
                                                        // Schedules `MainActvity` to launch 10 ms from now
                                                        // on wall-clock time, then ends the process. The
                                                        // relaunch therefore runs in a fresh process, where
                                                        // the in-memory base URL is gone and only values
                                                        // written to `GlobalPreferences` carry over.
                                                        mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 10, mPendingIntent);
                                                        System.exit(0);
                                                    }
                                                });
                                            }
                                        }, 3000);

                                    }
                                }
                            });

                            siteChangePopup.show();
                        }
                    }
                }
            });
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        //Features Layout
        FrameLayout profileBtnLayout = (FrameLayout)more_view.findViewById(R.id.profile_btn_layout);
        // Of the ten tiles, every one except reserve-table gets this fragment as its click
        // listener unconditionally.
        FrameLayout notificationBtnLayout = (FrameLayout)more_view.findViewById(R.id.notification_btn_layout);
        FrameLayout reserveTableBtnLayout = (FrameLayout)more_view.findViewById(R.id.reservetable_btn_layout);
        FrameLayout aboutUsBtnLayout = (FrameLayout)more_view.findViewById(R.id.aboutus_btn_layout);
        FrameLayout reviewsBtnLayout = (FrameLayout)more_view.findViewById(R.id.reviews_btn_layout);
        FrameLayout liveChatBtnLayout = (FrameLayout)more_view.findViewById(R.id.livechat_btn_layout);
        FrameLayout contactUsBtnLayout = (FrameLayout)more_view.findViewById(R.id.contactus_btn_layout);
        FrameLayout tosBtnLayout = (FrameLayout)more_view.findViewById(R.id.tos_btn_layout);
        FrameLayout privacyBtnLayout = (FrameLayout)more_view.findViewById(R.id.privacy_btn_layout);
        FrameLayout alergyBtnLayout = (FrameLayout)more_view.findViewById(R.id.alergy_btn_layout);

        profileBtnLayout.setOnClickListener(this);
        notificationBtnLayout.setOnClickListener(this);

        aboutUsBtnLayout.setOnClickListener(this);
        reviewsBtnLayout.setOnClickListener(this);
        liveChatBtnLayout.setOnClickListener(this);
        contactUsBtnLayout.setOnClickListener(this);
        tosBtnLayout.setOnClickListener(this);
        privacyBtnLayout.setOnClickListener(this);
        alergyBtnLayout.setOnClickListener(this);

        TextView reserveTableTxt = (TextView)more_view.findViewById(R.id.reserveTableTxt);
        // Reservation is enabled only when `booking_page` equals "1", ignoring case. Otherwise its
        // label is hidden and its tile never gets a listener, so tapping the tile does nothing.
        if (!GlobalPreferences.getString("booking_page").equalsIgnoreCase("1")) {
            reserveTableTxt.setVisibility(View.GONE);
        } else {
            reserveTableBtnLayout.setOnClickListener(this);
        }
        checkLoginStatus();
    }

    @Override
    public void onFragmentResume() {
        // Called by `BaseFragment` when this screen is shown again, for example on returning from
        // the login screen; it restores the toolbar title and refreshes the login label. Any
        // exception is only printed.
        super.onResume();
        try{
            appInstance.setToolbarTitle(appInstance.getString(R.string.more));
            checkLoginStatus();
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(final View view) {
        // Dispatches on the id of the tapped tile; ids without a case are ignored.
        switch (view.getId()) {
            case R.id.profile_btn_layout:
                // Relies on the cached `isLoggedIn`, not a fresh check.
                if(isLoggedIn) {
                    BaseActivity.appInstance.addFragmentOnTop(ProfileFragment.newInstance());
                } else {
                    // The login screen opens only when a connection is available, and the
                    // navigation target is cleared to an empty string first; offline, an alert is
                    // shown instead.
                    if(ConnectivityReceiver.isConnected(BaseActivity.appInstance)){
                        AppConstants.navigateToFromLoginScreen = "";
                        BaseActivity.appInstance.addFragmentOnTop(LoginFragment.newInstance());
                    } else{
                        Utility.alertDialogShow(BaseActivity.appInstance, getString(R.string.internet_not_avail));
                    }
                }
                break;
            case R.id.notification_btn_layout:
                BaseActivity.appInstance.addFragmentOnTop(NotificationFragment.newInstance());
                break;
            case R.id.aboutus_btn_layout:
                BaseActivity.appInstance.addFragmentOnTop(AboutUsFragment.newInstance());
                break;
            case R.id.reviews_btn_layout:
                // This static flag is set before the fragment is created, so the review screen
                // receives it on its first load.
                ReviewFragment.showLoading = true;
                BaseActivity.appInstance.addFragmentOnTop(ReviewFragment.newInstance());
                break;
            case R.id.livechat_btn_layout:

                // Clears any stored order id before starting live chat, so chat opened from this
                // screen carries no order id.
                GlobalPreferences.putString("live_chat_order_id","");
                Utility.startLiveChat();
                break;
            case R.id.contactus_btn_layout:
                BaseActivity.appInstance.addFragmentOnTop(ContactUsFragment.newInstance());
                break;
            case R.id.tos_btn_layout:
                // Terms of service and privacy both open the consent screen and differ only in the
                // title string passed.
                moveToTermsPrivacyFragment(getString(R.string.terms_service));
                break;
            case R.id.privacy_btn_layout:
                moveToTermsPrivacyFragment(getString(R.string.privacy));
                break;
            case R.id.alergy_btn_layout:
                moveToTermsAllergyPrivacyFragment(getString(R.string.alergy_info));
                break;
            case R.id.reservetable_btn_layout:
                BaseActivity.appInstance.addFragmentOnTop(ReserveTableFragment.newInstance());
                break;
            default:
                break;
        }
    }

    /**
     * moveToTermsAllergyPrivacyFragment() will navigate to the Terms:Allergy/Privacy view.
     *
     * @param what
     */
    private void moveToTermsAllergyPrivacyFragment(String what){
        // The localized title is passed in the arguments under the key "what";
        // `moveToTermsPrivacyFragment` uses the same key for a different fragment.
        TermsAllerygyPrivacyFragment fragment = TermsAllerygyPrivacyFragment.newInstance();
        Bundle bundle = new Bundle();
        bundle.putString("what",what);
        fragment.setArguments(bundle);
        BaseActivity.appInstance.addFragmentOnTop(fragment);
    }

    /**
     * moveToTermsPrivacyFragment() will navigate to the Terms/Privacy view.
     *
     * @param what
     */
    private void moveToTermsPrivacyFragment(String what){
        ConsentTermsAndPolicy fragment = ConsentTermsAndPolicy.newInstance();
        Bundle bundle = new Bundle();
        bundle.putString("what",what);
        fragment.setArguments(bundle);
        BaseActivity.appInstance.addFragmentOnTop(fragment);
    }

    /**
     * `clickcount` counts qualifying taps on the version label, and `selectedId` holds the last
     * radio id checked in the switch dialog; both are fields shared by every dialog this fragment
     * opens.
     */
    private int clickcount = 0;int selectedId;
    /**
     * checkLoginStatus() will check the login status and based on that more btn name will be changed.
     */
    private void checkLoginStatus() {
        try {
            // Assigned before the label is updated, so if `setText` throws, `isLoggedIn` is
            // already current while the label keeps its old text.
            isLoggedIn = Utility.isLoggedIn();
            if(isLoggedIn) {
                loginTxt.setText(getString(R.string.profile));
            } else{
                loginTxt.setText(getString(R.string.login));
            }
        } catch(Exception e){
            e.printStackTrace();
        }

    }
}
