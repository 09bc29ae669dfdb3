/*
 * Serves as the base activity that hosts every screen in a single container and holds app-wide
 * state in static fields. onCreate writes the base URL, app name and default preferences before
 * super.onCreate, then wires the header, registers a connectivity receiver, starts a status
 * service and requests policy and store data. Store or network callbacks install the menu as the
 * root screen when nothing is shown yet. Screen changes go through addFragmentOnTop,
 * addFragmentAsRoot or backButtonClick, each ending in showFragment, which records the top screen
 * in the static fragment, resets the header and toolbar and redraws the bottom basket bar.
 */
package com.t2s.main;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import apiinterface.Apiclient;
import model.GDPRProductPolicyData;
import model.GDPRProductPolicyDetails;
import model.OrderHistoryData;
import okhttp3.ResponseBody;
import themecontroller.ThemeUtility;
import uifragment.BaseFragment;
import uifragment.BasketFragment;
import uifragment.InformationFragment;
import uifragment.MenuListFragment;
import uifragment.OrderHistoryFragment;
import uifragment.OrderTrackingFragment;
import uifragment.PaymentFragment;
import uifragment.ReviewOrderFragment;
import uifragment.SubCategoryFragment;
import utilities.APIRequestEndPoint;
import utilities.AppConstants;
import utilities.ApplicationStatusService;
import utilities.BottomBasketView;
import utilities.CartItemSyncCallback;
import utilities.ConnectivityReceiver;
import utilities.GlobalPreferences;
import utilities.PermissionCallback;
import utilities.Utility;

/**
 * The shared host of every screen: settings and prefs, the store and policy data, the fragment stack, the toolbar and
 * the bottom basket bar.
 */
public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Set on every onCreate, so it refers to the most recently created instance.
     */
    public static BaseActivity appInstance;
    /**
     * Assigned in onCreate from the private preferences file named after the package.
     */
    public static SharedPreferences sharedPreferences;
    /**
     * True between onResume and onPause, false otherwise.
     */
    public static boolean isAppInForeground;
    /**
     * Keyed by policy id; a later response with the same id replaces the entry, and this class
     * never removes entries.
     */
    public static HashMap<Integer, GDPRProductPolicyDetails> mGdprPolicyData = new HashMap<>();
    /**
     * The screen currently on top; only showFragment and onCreate assign it, and the null from
     * onCreate is what lets the first store or failure callback install the menu.
     */
    public static Fragment fragment;

    public Toolbar mToolbar;
    public View headerText;
    public View headerAction;
    public View backLayout;
    private FrameLayout bottomBar;
    /**
     * Holds only one pending callback, so a second isPermission request before the first is
     * answered replaces it.
     */
    private PermissionCallback permissionCallback;
    /**
     * Registered in onCreate and unregistered in onDestroy.
     */
    private ConnectivityReceiver connectivityReceiver = new ConnectivityReceiver();

    /**
     * Called after the chosen order type is saved and before the menu reload or basket refresh
     * that follows.
     */
    public interface OrderTypeInterface {
        void onOptionSelected();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // These values are set before super.onCreate so they are already in place when
        // super.onCreate restores any saved fragments.
        appInstance = this;
        fragment = null;
        sharedPreferences = getSharedPreferences(getPackageName(), MODE_PRIVATE);
        String baseUrl = GlobalPreferences.getString(AppConstants.CONFIG_BASE_URL);
        // An empty saved config falls back to the built-in base_url resource; a non-empty saved
        // value always wins.
        AppConstants.setBaseUrl(baseUrl.isEmpty() ? getString(R.string.base_url) : baseUrl);
        AppConstants.setAppName(AppConstants.CUSTOMER_APP);
        GlobalPreferences.putString(AppConstants.APP_TYPE, AppConstants.CUSTOMER_APP);
        // Defaults are written only when a key is empty, so values saved earlier survive
        // relaunches; the tracking store id copies the store id, which must therefore be defaulted
        // first.
        if (GlobalPreferences.getString(AppConstants.PREFERENCE_STORE_ID).isEmpty())
            GlobalPreferences.putString(AppConstants.PREFERENCE_STORE_ID, getString(R.string.store_id));
        if (GlobalPreferences.getString(AppConstants.TRACKING_STORE_ID).isEmpty())
            GlobalPreferences.putString(AppConstants.TRACKING_STORE_ID, GlobalPreferences.getString(AppConstants.PREFERENCE_STORE_ID));
        // Generated once and kept, so the same device id is later sent for push registration.
        if (GlobalPreferences.getString("deviceid").isEmpty())
            GlobalPreferences.putString("deviceid", UUID.randomUUID().toString());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        headerText = findViewById(R.id.headerText);
        headerAction = findViewById(R.id.headerAction);
        backLayout = findViewById(R.id.backLayout);
        bottomBar = (FrameLayout) findViewById(R.id.bottomBar);
        BaseFragment.notificationCount = (TextView) findViewById(R.id.notificationCount);
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        headerAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The header's right action does nothing unless the top screen is a BaseFragment.
                if (fragment instanceof BaseFragment)
                    ((BaseFragment) fragment).onClickHeaderRightAction();
            }
        });
        // Runs before the store request, so colours saved on an earlier launch apply before fresh
        // data arrives.
        setTheme();
        // Must stay paired with the unregister in onDestroy, or the activity leaks the receiver.
        registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        startService(new Intent(this, ApplicationStatusService.class));
        Utility.startChatListner();
        // The two requests are started together without waiting, and this code does not fix the
        // order of their replies.
        Apiclient.getInstance().getProductPolicyData(this, null);
        Apiclient.getInstance().getStoreData(this);
    }

    /**
     * Empty keys are skipped, so ThemeUtility keeps its current value for them; the final else
     * covers only TOOLBARTEXTCOLOR, the one key left.
     */
    private void setTheme() {
        String[] keys = {AppConstants.THEMECOLOR, AppConstants.TOOLBARCOLOR, AppConstants.THEMETEXTCOLOR, AppConstants.TOOLBARTEXTCOLOR};
        for (String key : keys) {
            String color = GlobalPreferences.getString(key);
            if (color.isEmpty())
                continue;
            if (key.equals(AppConstants.THEMECOLOR))
                ThemeUtility.themeColor = color;
            else if (key.equals(AppConstants.TOOLBARCOLOR))
                ThemeUtility.toolBarColor = color;
            else if (key.equals(AppConstants.THEMETEXTCOLOR))
                ThemeUtility.textInTheme = color;
            else
                ThemeUtility.textInToolBar = color;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        isAppInForeground = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        isAppInForeground = false;
    }

    @Override
    protected void onDestroy() {
        // Unregistered before super.onDestroy to match the registration in onCreate.
        unregisterReceiver(connectivityReceiver);
        super.onDestroy();
    }

    // Store data (Apiclient.getStoreData): the menu is the first screen once the store is known.
    public void onRequestSuccess(Object actualResponse) {
        // Re-reads the saved colours, then registers the device for push with the stored device id
        // only if it is not yet registered.
        setTheme();
        if (!Utility.isDeviceRegisterForFCM())
            Utility.sendRegistrationToServer(GlobalPreferences.getString("deviceid"));
        // The null check keeps a later store refresh from replacing the screen the user is on.
        if (fragment == null)
            addFragmentAsRoot(MenuListFragment.newInstance());
    }

    public void onRequestSuccess(Object actualResponse, APIRequestEndPoint requestEndPoint) {
        // Only policy data is handled; any other response type falls through untouched. For
        // example, policies with ids 3 and 5 add two entries, and a later reply holding id 3
        // overwrites it.
        if (actualResponse instanceof GDPRProductPolicyData) {
            for (GDPRProductPolicyDetails policy : ((GDPRProductPolicyData) actualResponse).getData())
                mGdprPolicyData.put(policy.getId(), policy);
        }
    }

    /**
     * A server error body is handled exactly like a network failure.
     */
    public void onError(ResponseBody error) {
        onRequestFailure(null);
    }

    public void onRequestFailure(Throwable t) {
        showToast(getString(R.string.network_error));
        // Even after a failure the menu is installed if nothing is shown, so the container is
        // never left empty.
        if (fragment == null)
            addFragmentAsRoot(MenuListFragment.newInstance());
    }

    public void getStoreData(BaseActivity activity) {
        Apiclient.getInstance().getStoreData(activity);
    }

    // The fragment stack: each screen is added over the one below it, which keeps its state.
    public void addFragmentOnTop(Fragment newFragment) {
        FragmentManager manager = getSupportFragmentManager();
        android.support.v4.app.FragmentTransaction transaction = manager.beginTransaction();
        // The current screen is hidden rather than replaced, so its view and state survive;
        // popping the back stack reverses this and shows it again.
        if (fragment != null && fragment.isAdded())
            transaction.hide(fragment);
        transaction.add(R.id.container, newFragment).addToBackStack(null).commit();
        // Runs the transaction now so the new fragment's view exists when showFragment looks for
        // its own toolbar.
        manager.executePendingTransactions();
        showFragment(newFragment);
    }

    public void addFragmentAsRoot(Fragment newFragment) {
        FragmentManager manager = getSupportFragmentManager();
        // Popping with a null name and INCLUSIVE clears every entry, so the new screen becomes the
        // only one and the back button is hidden.
        if (manager.getBackStackEntryCount() > 0)
            manager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        // commitAllowingStateLoss lets this run after the state is saved, such as when a network
        // reply arrives in the background, at the cost of the change possibly being lost on
        // restore.
        manager.beginTransaction().replace(R.id.container, newFragment).commitAllowingStateLoss();
        manager.executePendingTransactions();
        showFragment(newFragment);
    }

    public void backButtonClick() {
        FragmentManager manager = getSupportFragmentManager();
        // With no back-stack entries the root screen is showing, so back closes the activity.
        if (manager.getBackStackEntryCount() == 0) {
            finish();
            return;
        }
        manager.popBackStackImmediate();
        // After the immediate pop, the container's fragment is the screen that was underneath, and
        // showFragment makes it current.
        showFragment(manager.findFragmentById(R.id.container));
    }

    private void showFragment(Fragment shown) {
        fragment = shown;
        // A null screen only clears fragment and leaves the header as it was.
        if (shown == null)
            return;
        // The header is reset on every change, so each screen has to set its own title and right
        // action afterwards.
        headerAction.setVisibility(View.GONE);
        setToolbarTitle("");
        backLayout.setVisibility(getSupportFragmentManager().getBackStackEntryCount() > 0 ? View.VISIBLE : View.GONE);
        // A screen whose view contains toolbar_temp gets that toolbar as its action bar, and the
        // activity's toolbar is hidden.
        View ownToolbar = shown.getView() == null ? null : shown.getView().findViewById(R.id.toolbar_temp);
        mToolbar.setVisibility(ownToolbar == null ? View.VISIBLE : View.GONE);
        setSupportActionBar(ownToolbar == null ? mToolbar : (Toolbar) ownToolbar);
        if (getSupportActionBar() != null)
            getSupportActionBar().setTitle("");
        // Rebuilds the options menu for the new screen.
        supportInvalidateOptionsMenu();
        if (shown instanceof BaseFragment)
            ((BaseFragment) shown).onFragmentResume();
        // The bar is redrawn for the new top screen, since its checkout step depends on the
        // screen's type.
        refreshCart();
    }

    @Override
    public void onBackPressed() {
        // Screens that are not BaseFragments always get the default pop.
        if (!(fragment instanceof BaseFragment)) {
            backButtonClick();
            return;
        }
        try {
            // getMethod looks through superclasses too, so a declaring class of BaseFragment means
            // the screen does not override onBackPressed and gets the default pop; otherwise its
            // override runs.
            if (fragment.getClass().getMethod("onBackPressed").getDeclaringClass() == BaseFragment.class) {
                backButtonClick();
                return;
            }
        } catch (NoSuchMethodException e) {
            // If the lookup throws, the trace is printed and the screen's own onBackPressed is
            // still called.
            e.printStackTrace();
        }
        ((BaseFragment) fragment).onBackPressed();
    }

    public void setToolbarTitle(String title) {
        ((TextView) headerText).setText(title);
    }

    public void setToolBarRightActionTitle(String title) {
        ((TextView) headerAction).setText(title);
        // Must be called after showFragment, which hides the right action on every screen change.
        headerAction.setVisibility(View.VISIBLE);
    }

    // The bottom basket bar shows the checkout step of the screen on top.
    public void refreshCart() {
        // Old views are removed first, so repeated calls never stack bars.
        bottomBar.removeAllViews();
        int step = 0;
        // Each screen shows the label of the next step: for example BasketFragment gives
        // information. Payment shows complete only while isShowBottomBar is set, and any other
        // screen leaves step at 0 with an empty bar.
        if (fragment instanceof MenuListFragment || fragment instanceof SubCategoryFragment)
            step = R.string.basket;
        else if (fragment instanceof BasketFragment)
            step = R.string.information;
        else if (fragment instanceof InformationFragment)
            step = R.string.review;
        else if (fragment instanceof ReviewOrderFragment)
            step = R.string.choose_payment;
        else if (fragment instanceof PaymentFragment && PaymentFragment.isShowBottomBar)
            step = R.string.complete;
        if (step != 0)
            bottomBar.addView(BottomBasketView.getInstance().getBottomBasketView(getString(step)),
                    new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * These delegates cast the top screen without a check, so they require a BaseFragment on top.
     */
    public void checkBasketUpdateAndMove(CartItemSyncCallback cartItemSyncCallback) {
        ((BaseFragment) fragment).checkBasketUpdateAndMove(cartItemSyncCallback);
    }

    public void callInformationConfirm() {
        ((BaseFragment) fragment).callInformationConfirm();
    }

    public void doCheckOutOperation() {
        ((BaseFragment) fragment).doCheckOutOperation();
    }

    public void showPaymentDialog() {
        ((BaseFragment) fragment).showPaymentDialog();
    }

    public void callOrderConfirm() {
        ((BaseFragment) fragment).callOrderConfirm();
    }

    public void callOrderTrackingScreen(OrderHistoryData orderHistoryData) {
        OrderTrackingFragment trackingFragment = OrderTrackingFragment.newInstance();
        Bundle bundle = new Bundle();
        // The order goes over as JSON under order_data, with IS_ORDER_PLACED set to true.
        bundle.putString("order_data", new Gson().toJson(orderHistoryData));
        bundle.putBoolean("IS_ORDER_PLACED", true);
        trackingFragment.setArguments(bundle);
        addFragmentOnTop(trackingFragment);
    }

    public void navigateOrderScreenAfterLogin() {
        addFragmentOnTop(OrderHistoryFragment.newInstance());
    }

    // Write review and More are the app's own screens.
    public abstract void navigateWriteReviewAfterLogin();

    public abstract void navigateMoreAfterLogin();

    public void showTakeAwayClosed() {
        Utility.alertDialogShow(this, GlobalPreferences.getString(AppConstants.STORE_ONLINE_CLOSED_MESSAGE));
    }

    public void showTakeAwayFragment() {
        // Sets the download-menu flag before the menu becomes the root screen.
        GlobalPreferences.putBoolean(AppConstants.IS_DOWNLOAD_MENU, true);
        addFragmentAsRoot(MenuListFragment.newInstance());
    }

    // The order type: delivery needs the customer's postcode.
    public void initializeOrderType() {
        // Runs only when no order type is saved: SHOW_DELIVERY equal to 0 gives collection, and
        // any other value, including empty, gives delivery.
        if (GlobalPreferences.getString(AppConstants.ORDER_TYPE).isEmpty())
            GlobalPreferences.putString(AppConstants.ORDER_TYPE, GlobalPreferences.getString(AppConstants.SHOW_DELIVERY)
                    .equals("0") ? AppConstants.COLLECTION : AppConstants.DELIVERY);
    }

    public void showOrderTypeDialog(final OrderTypeInterface orderTypeInterface) {
        new AlertDialog.Builder(this).setTitle(R.string.choose_order_type)
                .setPositiveButton(R.string.delivery, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Choosing delivery with no saved postcode goes through the postcode
                        // dialog first.
                        if (GlobalPreferences.getString(AppConstants.USER_POSTCODE).isEmpty())
                            showPostCodeAskDialog(orderTypeInterface);
                        else
                            selectOrderType(AppConstants.DELIVERY, orderTypeInterface);
                    }
                })
                .setNegativeButton(R.string.collection, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        selectOrderType(AppConstants.COLLECTION, orderTypeInterface);
                    }
                })
                .show();
    }

    public void showPostCodeAskDialog(final OrderTypeInterface orderTypeInterface) {
        final EditText postcode = new EditText(this);
        postcode.setText(GlobalPreferences.getString(AppConstants.USER_POSTCODE));
        // The positive listener is attached after show(), because getButton returns null before
        // then, and a custom listener stops an invalid entry from closing the dialog.
        final AlertDialog dialog = new AlertDialog.Builder(this).setTitle(R.string.enter_valid_postcode).setView(postcode)
                .setPositiveButton(R.string.okay, null).setNegativeButton(R.string.cancel, null).show();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String[] validation = Utility.postCodeValidation(postcode.getText().toString());
                // validation[1] equal to 1 means valid; otherwise validation[0] is shown as the
                // error, and when valid it is what gets saved.
                if (!"1".equals(validation[1])) {
                    postcode.setError(validation[0]);
                    return;
                }
                GlobalPreferences.putString(AppConstants.USER_POSTCODE, validation[0]);
                dialog.dismiss();
                selectOrderType(AppConstants.DELIVERY, orderTypeInterface);
            }
        });
    }

    private void selectOrderType(String orderType, OrderTypeInterface orderTypeInterface) {
        // Compared without case before saving. For example, with delivery saved, choosing
        // collection reloads the menu as root, while choosing delivery again only refreshes the
        // basket bar.
        boolean changed = !orderType.equalsIgnoreCase(GlobalPreferences.getString(AppConstants.ORDER_TYPE));
        GlobalPreferences.putString(AppConstants.ORDER_TYPE, orderType);
        GlobalPreferences.putBoolean(AppConstants.IS_ORDERTYPE_SELECTED, true);
        if (orderTypeInterface != null)
            orderTypeInterface.onOptionSelected();
        if (changed)
            updateMenuBasedOnOrderType(orderType);
        else
            refreshCart();
    }

    public void updateMenuBasedOnOrderType(String orderType) {
        GlobalPreferences.putString(AppConstants.ORDER_TYPE, orderType);
        GlobalPreferences.putBoolean(AppConstants.IS_ORDERTYPE_SELECTED, true);
        // Also marks the order type as changed, then replaces the whole stack with a fresh menu.
        GlobalPreferences.putBoolean(AppConstants.IS_ORDER_TYPE_CHANGED, true);
        addFragmentAsRoot(MenuListFragment.newInstance());
    }

    public void updatePostCode() {
        // Passes a null callback, which selectOrderType skips.
        showPostCodeAskDialog(null);
    }

    /**
     * Returns true at once when every permission is already granted; otherwise it requests only
     * the missing ones with request code 1, stores the callback and returns false.
     */
    public boolean isPermission(PermissionCallback callback, List<String> permissions) {
        ArrayList<String> missing = new ArrayList<>();
        for (String permission : permissions)
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED)
                missing.add(permission);
        if (missing.isEmpty())
            return true;
        permissionCallback = callback;
        ActivityCompat.requestPermissions(this, missing.toArray(new String[0]), 1);
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A single denial returns without calling back, and the request code is not checked.
        for (int result : grantResults)
            if (result != PackageManager.PERMISSION_GRANTED)
                return;
        // An empty result array, which means the request was cancelled, never triggers the
        // callback.
        if (permissionCallback != null && grantResults.length > 0)
            permissionCallback.permissionOkClick();
    }

    public void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }
}
