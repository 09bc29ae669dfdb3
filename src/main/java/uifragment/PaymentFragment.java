/*
 * Runs the checkout payment step: the user picks card or cash on a segmented control, and card
 * payments run inside a WebView loaded with a URL fetched from the server. The WebViewClient reads
 * the text after the last "=" in each starting URL to detect a cash choice, a cancel, or a
 * finished payment matching the resource id. Confirmation runs as a chain of API callbacks in
 * onRequestSuccess: CONFIRM_ORDER leads to GET_ORDER_STATUS, whose result opens order tracking; on
 * error a locally built record opens it instead. Fields such as paymentMethod, isCardPayment and
 * the loading flags are shared between click handlers, web callbacks and API callbacks.
 */
package uifragment;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import apiinterface.Apiclient;

import com.t2s.main.R;

import database.DatabaseOperation;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.util.ArrayList;

import model.OrderHistoryData;
import model.OrderTrackingData;
import model.Responseoutcome;
import model.StoreList;

import themecontroller.ThemeUtility;

import utilities.APIRequestEndPoint;
import utilities.AnalyticsEventLogs;
import utilities.GlobalPreferences;
import utilities.Utility;

import static utilities.APIRequestEndPoint.CONFIRM_ORDER;
import static utilities.APIRequestEndPoint.GET_CART_ITEM;
import static utilities.APIRequestEndPoint.GET_ORDER_STATUS;
import static utilities.APIRequestEndPoint.GET_PAYMENT_URL;
import static utilities.APIRequestEndPoint.REMEMBER_PAYMENT;
import static utilities.APIRequestEndPoint.UPDATE_CART_WITH_PAYMENT;

public class PaymentFragment extends BaseFragment implements RadioGroup.OnCheckedChangeListener, CompoundButton.OnCheckedChangeListener {
    /**
     * Passed to Utility.redirectToTakeaway when a non-customer app cancels; nothing here reassigns
     * it.
     */
    private static boolean RESET_PREFERENCE = true;
    /**
     * Public and static, so other screens can set it before this fragment is built. An empty value
     * or "0.00" means no card surcharge; any other value is shown in the card label and added to
     * the card total when the status request fails.
     */
    public static String surchargePrice = "";
    /**
     * Set true when cash is chosen and false for card or after confirmation; it is static so other
     * screens can read it.
     */
    public static boolean isShowBottomBar;
    private WebView webviewPayment;
    /**
     * loadingFinished and redirect together tell a real page completion from an intermediate
     * redirect, so the progress bar hides only on the last page of a redirect chain.
     */
    boolean loadingFinished = true;
    boolean redirect = false;
    /**
     * paymentMethod holds "card" or "cash" and decides the confirm path; remeberPayment holds
     * "YES" or "NO" for the save-card request.
     */
    private String paymentUrl, resource_id, paymentMethod, tk_Host, currencyType, remeberPayment;
    private CoordinatorLayout coordinator_layout;
    private ProgressBar loadingProgress;
    private String appType;
    private RadioButton cardRadio, cashRadio;
    private SegmentedGroup segments;
    private RelativeLayout webview_payment_ll, cash_payment_layout;
    private LinearLayout ll_saveCarLayout;
    private Switch saveCardChecked;
    /**
     * Makes sure a finished-payment URL seen again in onPageStarted confirms the order only once.
     */
    private Boolean isConfirmationPending = true;
    private Boolean isCardPayment = false;
    /**
     * Records which action started the update, so the UPDATE_CART_WITH_PAYMENT result knows
     * whether to confirm or just go back.
     */
    private String paymentCallFromButton = "";
    /**
     * Once true, the progress bar is no longer shown when later pages start.
     */
    private boolean isProgresClose=false;

    @SuppressLint("SetJavaScriptEnabled")

    public static PaymentFragment newInstance() {
        PaymentFragment paymentFragment = new PaymentFragment();
        return paymentFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_payment, container, false);
        setupUI(view);
        initialize(view);
        // initialize must run before this check because paymentMethod is only assigned there; it
        // is "card" whenever card payment is allowed.
        if (paymentMethod.equalsIgnoreCase("card")) {
            if (Utility.isNetworkconn(getActivity())) {
                loadingProgress.setVisibility(View.VISIBLE);
                // The URL arrives in onRequestSuccess under GET_PAYMENT_URL, which loads it into
                // the WebView; until then the progress bar stays visible.
                getPaymentUrl();
            } else {
                Snackbar.make(coordinator_layout, "Please check your internet connection!", Snackbar.LENGTH_LONG).show();
                Utility.hideProgress();

            }
        }
        // Expects BasketFragment.basketFinalAmount to hold a decimal string, since
        // Double.parseDouble throws on anything else, including an empty string.
        AnalyticsEventLogs.getInStance().startCheckout(Double.parseDouble(BasketFragment.basketFinalAmount), dbOperation.getQuantity());
        return view;
    }

    private void initialize(View view) {
        appType = GlobalPreferences.getString("app_type");
        paymentUrl = "";
        // resource_id identifies the order in every request made here and is compared against the
        // end of payment URLs.
        resource_id = GlobalPreferences.getString("resourceid");
        tk_Host = GlobalPreferences.getString("takeawayhost");
        currencyType = GlobalPreferences.getString("currencytype");
        dbOperation = DatabaseOperation.getInstance();
        coordinator_layout = (CoordinatorLayout) view.findViewById(R.id.coordinator_layout);
        segments = (SegmentedGroup) view.findViewById(R.id.segmenttype);
        segments.setOnCheckedChangeListener(this);
        cardRadio = (RadioButton) view.findViewById(R.id.card_radio);
        cashRadio = (RadioButton) view.findViewById(R.id.cash_radio);
        cash_payment_layout = (RelativeLayout) view.findViewById(R.id.cash_payment_layout);
        webview_payment_ll = (RelativeLayout) view.findViewById(R.id.webview_payment_ll);
        ll_saveCarLayout = (LinearLayout) view.findViewById(R.id.ll_saveCard);
        webviewPayment = (WebView) view.findViewById(R.id.webview_payment);
        loadingProgress = (ProgressBar) view.findViewById(R.id.loadingProgress);
        WebSettings settings = webviewPayment.getSettings();
        // JavaScript is needed because onPageFinished injects a script and MyWebChromeClient
        // answers the page's confirm prompts.
        settings.setJavaScriptEnabled(true);
        settings.setSupportMultipleWindows(true);
        webviewPayment.setWebViewClient(new myWebClient());
        webviewPayment.setWebChromeClient(new MyWebChromeClient());
        webviewPayment.setVisibility(View.VISIBLE);
        saveCardChecked = (Switch) view.findViewById(R.id.saveCardCheck);
        // CASH_AND_CARRY apps relabel the card option as wallet and hide the save-card row.
        if (GlobalPreferences.getString("app_type").equalsIgnoreCase("CASH_AND_CARRY")) {
            cardRadio.setText(appInstance.getString(R.string.wallet));
            ll_saveCarLayout.setVisibility(View.GONE);
        }
        // The switch state is set before its listener is attached, so restoring the saved choice
        // does not send a REMEMBER_PAYMENT request.
        if (GlobalPreferences.getString("remeber_payment").equalsIgnoreCase("Yes")) {
            saveCardChecked.setChecked(true);
        } else {
            saveCardChecked.setChecked(false);
        }
        saveCardChecked.setOnCheckedChangeListener(this);
        TextView paymentStatusText = (TextView) view.findViewById(R.id.payment_status_text);
        coordinator_layout = (CoordinatorLayout) view.findViewById(R.id.coordinator_layout);
        if (!Utility.isCashPaymentAllowed()) {
            cashRadio.setEnabled(false);
            cashRadio.setBackground(ThemeUtility.getGreyBgRightCorner(appInstance));
            cashRadio.setClickable(false);
            paymentStatusText.setText(getString(R.string.cash_payment_not_avail));
            cash_payment_layout.setVisibility(View.GONE);
        }
        // When card payment is not allowed, cash becomes the selected method and the WebView area
        // is hidden; otherwise card is preselected.
        if (!Utility.isCardPaymentAllowed()) {
            cardRadio.setEnabled(false);
            cardRadio.setBackground(ThemeUtility.getGreyBgLeftCorner(appInstance));
            cardRadio.setClickable(false);
            cashRadio.setChecked(true);
            paymentMethod = "cash";
            paymentStatusText.setText(getString(R.string.card_payment_not_avail));
            webview_payment_ll.setVisibility(View.GONE);

        } else {
            cardRadio.setChecked(true);
            isCardPayment = true;
            paymentMethod = "card";
            // With no surcharge the label is plain; with a surcharge of "0.50" and currencyType
            // "GBP", for example, it reads "Card +GBP0.50".
            if (TextUtils.isEmpty(surchargePrice) || surchargePrice.equalsIgnoreCase("0.00")) {
                if (GlobalPreferences.getString("app_type").equalsIgnoreCase("CASH_AND_CARRY")) {
                    cardRadio.setText(appInstance.getString(R.string.wallet));
                    cardRadio.setEnabled(false);
                    cardRadio.setBackground(ThemeUtility.getGreyBgLeftCorner(appInstance));
                    cardRadio.setClickable(false);
                    cashRadio.setChecked(true);
                } else {
                    cardRadio.setText("Card");
                }
            } else {
                cardRadio.setText("Card +" + currencyType + surchargePrice);
            }
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Keeps both radios, the visible panel, paymentMethod and the card label in step with the
        // tapped segment; the label rule matches the one in initialize.
        if (checkedId == R.id.card_radio) {
            cash_payment_layout.setVisibility(View.GONE);
            webview_payment_ll.setVisibility(View.VISIBLE);
            isShowBottomBar = false;
            cardRadio.setChecked(true);
            cashRadio.setChecked(false);
            paymentMethod = "card";
            if (TextUtils.isEmpty(surchargePrice) || surchargePrice.equalsIgnoreCase("0.00")) {
                if (GlobalPreferences.getString("app_type").equalsIgnoreCase("CASH_AND_CARRY")) {
                    cardRadio.setText(appInstance.getString(R.string.wallet));
                } else {
                    cardRadio.setText("Card");
                }
            } else {
                cardRadio.setText("Card +" + currencyType + surchargePrice);
            }
        } else if (checkedId == R.id.cash_radio) {
            cash_payment_layout.setVisibility(View.VISIBLE);
            webview_payment_ll.setVisibility(View.GONE);
            isShowBottomBar = true;
            cardRadio.setChecked(false);
            cashRadio.setChecked(true);
            paymentMethod = "cash";
        }
        // Refreshes the cart on every switch, then cardPayment shows or hides the WebView to match
        // the chosen method.
        appInstance.refreshCart();
        cardPayment(paymentMethod);
    }

    private void cardPayment(String paymentType) {
        // The comparison ignores case, and any value other than "card" counts as cash.
        if (paymentType.equalsIgnoreCase("card")) {
            webviewPayment.setVisibility(View.VISIBLE);
            isCardPayment = true;
        } else {
            isCardPayment = false;
            webviewPayment.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // In CompoundButton, calling setChecked with the value the switch already has does
        // nothing, so this does not re-enter the listener.
        if (isChecked) {
            saveCardChecked.setChecked(true);

        } else {
            saveCardChecked.setChecked(false);
        }
        if (saveCardChecked.isChecked())
            remeberPayment = "YES";
        else
            remeberPayment = "NO";
        // Sends the choice to the server on every toggle; the reply comes back through this
        // fragment's request callbacks.
        Apiclient.getInstance().updatePaymentRemember(false, this, remeberPayment, REMEMBER_PAYMENT);
    }

    /**
     * Handles every navigation in the payment WebView and turns specific URL endings into order
     * actions.
     */
    private class myWebClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            loadingFinished = false;
            if (!isProgresClose) {
                loadingProgress.setVisibility(View.VISIBLE);
            }
            hideBrowserProgress(url);
            // Only the text after the last "=" matters: for "…/result?status=cancel" the parts are
            // "…/result?status" and "cancel", so outcome is "cancel". A URL with no "=" yields the
            // whole URL.
            String[] urlParts = url.split("=");
            String outcome = urlParts[urlParts.length - 1];
            // A cash outcome stops the page and confirms the order as cash through
            // updateCartWithPayment.
            if (outcome.equalsIgnoreCase("cash")) {
                isCardPayment = false;
                webviewPayment.stopLoading();
                paymentMethod = "cash";
                updateCartWithPayment(paymentMethod, "confirm");
            } else if (outcome.equalsIgnoreCase("cancel")) {
                System.out.println("Cancel Order");
                webviewPayment.stopLoading();
                clearCart(resource_id, tk_Host);
                dbOperation.deleteSelectedItemsTable();
                cancelOrder();
            } else if (outcome.equalsIgnoreCase(resource_id)) {
                if (isConfirmationPending) {
                    if (cardRadio.isChecked()) {
                        isCardPayment = true;
                    } else {
                        isCardPayment = false;
                    }
                    confirmation_Dialog();
                    isConfirmationPending = false;
                }
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // A new load requested before the previous one has finished counts as a redirect.
            if (!loadingFinished) {
                redirect = true;
            }
            loadingFinished = false;
            hideBrowserProgress(url);
            // Loading the URL in the same WebView and returning true keeps navigation inside the
            // app instead of handing it to an external browser.
            view.loadUrl(url);
            return true;
        }

        /**
         * Same logic for API 24 and up, where the request object replaces the plain URL string.
         */
        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            String url = request.getUrl().toString();
            if (!loadingFinished) {
                redirect = true;
            }
            loadingFinished = false;
            hideBrowserProgress(url);
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            cashRadio.setEnabled(true);
            // After each page the cash option is enabled again, and a script gives the page body a
            // 15% bottom margin.
            webviewPayment.loadUrl("javascript:document.body.style.margin =\"0 0 15% 0\"; void 0");
            // Trace: page A starts, and a redirect to B arrives before A finishes, so redirect is
            // true. When A finishes it only resets redirect. When B finishes there is no redirect,
            // so loadingFinished is set and the progress bar is hidden for good.
            if (!redirect) {
                loadingFinished = true;
            }
            if (loadingFinished && !redirect) {
                isProgresClose=true;
                loadingProgress.setVisibility(View.GONE);
            } else {
                redirect = false;
            }
        }

        @Override
        public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
            AlertDialog.Builder builder = new AlertDialog.Builder(appInstance);
            builder.setMessage("Your device doesn't support secure transaction, Do you want to proceed?");
            builder.setPositiveButton("Continue", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    handler.cancel();
                }
            });
            builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    handler.cancel();
                }
            });
            final android.app.AlertDialog dialog = builder.create();
            dialog.show();
        }
    }

    private void cancelOrder() {
        // Customer apps return to the menu list; other app types go back to the takeaway with
        // RESET_PREFERENCE.
        if (appType.equalsIgnoreCase("CUSTOMER")) {
            Utility.showMenuList();
        } else {
            Utility.redirectToTakeaway(RESET_PREFERENCE);
        }
    }

    /**
     * Final step after a successful order: clears local selections and the stored resource id,
     * then requests the order status that opens tracking.
     */
    private void confirmation_Dialog() {
        isShowBottomBar = false;
        dbOperation.deleteSelectedItemsTable();
        String appType = GlobalPreferences.getString("app_type");
        // Only the stored preference is cleared; the resource_id field still holds the id passed
        // to getOrderStatus below.
        GlobalPreferences.putString("resourceid", "");
        // Non-customer apps also drop the stored store list, which showOrderTracking rebuilds for
        // FOODHUB and CASH_AND_CARRY.
        if (!appType.equalsIgnoreCase("CUSTOMER")) {
            dbOperation.clearUserStoreList();
        }
        // The result or failure arrives in onRequestSuccess or onRequestErrorForUpdateUI under
        // GET_ORDER_STATUS.
        Apiclient.getInstance().getOrderStatus(resource_id, this, false, GET_ORDER_STATUS);
        AnalyticsEventLogs.getInStance().completePurchase(Double.parseDouble(BasketFragment.basketFinalAmount));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The toolbar home button behaves like back.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu);
    }

    private void confirmOrder() {
        // A success arrives under CONFIRM_ORDER and continues to confirmation_Dialog.
        Apiclient.getInstance().confirmOrder(resource_id, tk_Host, coordinator_layout, this, CONFIRM_ORDER);
    }

    private void clearCart(String resourceId, String tk_Host) {
        Apiclient.getInstance().clearCart(resourceId, tk_Host, this);
    }

    @Override
    public void onFragmentResume() {
        super.onResume();
        try {
            appInstance.setToolbarTitle(getString(R.string.payment_options));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRequestSuccess(Object result, APIRequestEndPoint apiName) {
        super.onRequestSuccess(result, apiName);
        try {
            if (apiName == GET_PAYMENT_URL) {
                Responseoutcome responseoutcome = (Responseoutcome) result;
                // The URL taken from the response is loaded, which starts the myWebClient
                // callbacks.
                paymentUrl = responseoutcome.getUrl();
                webviewPayment.loadUrl(paymentUrl);
            } else if (apiName == CONFIRM_ORDER) {
                // Only FOODHUB apps hide the progress dialog at this point.
                if (GlobalPreferences.getString("app_type").equalsIgnoreCase("FOODHUB")) {
                    Utility.hideProgress();
                }
                confirmation_Dialog();
            } else if (apiName == UPDATE_CART_WITH_PAYMENT) {
                // An update started by confirm goes on to confirm: cash orders first fetch the
                // cart again, and the GET_CART_ITEM result then confirms, while card orders
                // confirm at once. An update started any other way closes the progress dialog and
                // goes back.
                if (paymentCallFromButton.equals("confirm")) {
                    if (paymentMethod.equalsIgnoreCase("Cash")) {
                        Apiclient.getInstance().getCartItems(tk_Host, resource_id, false, this, GET_CART_ITEM);
                    } else {
                        confirmOrder();
                    }
                } else {
                    Utility.hideProgress();
                    appInstance.backButtonClick();
                }
            } else if (apiName == GET_CART_ITEM) {
                confirmOrder();
            } else if (apiName == GET_ORDER_STATUS) {
                showOrderTracking(result);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * For FOODHUB and CASH_AND_CARRY, the stored store list is replaced by one entry built from
     * the current takeaway preferences, and TRACKING_STORE_ID records that store.
     */
    private void showOrderTracking(Object result) {
        if (appType.equalsIgnoreCase("FOODHUB") || appType.equalsIgnoreCase("CASH_AND_CARRY")) {
            dbOperation.clearUserStoreList();
            ArrayList<StoreList> list = new ArrayList<>();
            StoreList storeList = new StoreList();
            storeList.setId(GlobalPreferences.getString("PREFERENCE_STORE_ID"));
            String host = GlobalPreferences.getString("takeawayhost");
            String store = GlobalPreferences.getString("takeawayname");
            String phone = GlobalPreferences.getString("takeaway_phone");
            storeList.setHost(host);
            storeList.setName(store);
            storeList.setPhone(phone);
            list.add(storeList);
            DatabaseOperation.getInstance().insertStoreList(list);
            GlobalPreferences.putString("TRACKING_STORE_ID", GlobalPreferences.getString("PREFERENCE_STORE_ID"));
        }
        Utility.resetPreference();
        // The result must be an OrderTrackingData; any other type throws ClassCastException here.
        OrderTrackingData orderTrackingData = (OrderTrackingData) result;
        appInstance.callOrderTrackingScreen(orderTrackingData.getOrderHistoryData());
    }

    /**
     * A "confirm" call unchecks and disables both options first, and the progress dialog opens
     * before the CONFIRM_ORDER request goes out.
     */
    private void updateCartWithPayment(String paymentMethod, String callFromButton) {
        if (callFromButton.equals("confirm")) {
            disableButtons(false);
        }
        // Stored for the UPDATE_CART_WITH_PAYMENT branch of onRequestSuccess.
        paymentCallFromButton = callFromButton;
        Utility.showProgress(getActivity());
        confirmOrder();
    }

    private void getPaymentUrl() {
        // A success arrives under GET_PAYMENT_URL.
        Apiclient.getInstance().getPaymentUrl(resource_id, tk_Host, coordinator_layout, this, GET_PAYMENT_URL);
    }

    @Override
    public void onBackPressed() {
        appInstance.backButtonClick();
    }

    //Sets the checked and enabled state of the card and cash buttons.
    private void disableButtons(boolean enabled) {
        // With false, this also blocks further taps while the confirm request runs; with true,
        // from the error path, both options are checked and enabled again. isCardPayment is
        // cleared either way.
        cardRadio.setChecked(enabled);
        cashRadio.setChecked(enabled);
        cardRadio.setEnabled(enabled);
        cashRadio.setEnabled(enabled);
        isCardPayment = false;
    }

    @Override
    public void callOrderConfirm() {
        try {
            if (cardRadio.isChecked()) {
                paymentMethod = "card";
            } else {
                paymentMethod = "cash";
            }
            if (Utility.isNetworkconn(getActivity())) {
                updateCartWithPayment(paymentMethod, "confirm");
            } else {
                Snackbar.make(coordinator_layout, "Please check your internet connection!", Snackbar.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRequestErrorForUpdateUI(APIRequestEndPoint apiName, String error) {
        // When the status request fails, an order record is built locally so tracking still opens.
        if (apiName == GET_ORDER_STATUS) {
            OrderHistoryData orderHistoryData = new OrderHistoryData();
            orderHistoryData.setId(resource_id);
            // The record uses status "0", and payment "1" for card or "0" for cash.
            orderHistoryData.setStatus("0");
            orderHistoryData.setSending(GlobalPreferences.getString("ordertype"));
            if (paymentMethod.equalsIgnoreCase("CARD")) {
                orderHistoryData.setPayment("1");
                // An empty surcharge becomes "0.00" so parseDouble does not throw; basket "12.50"
                // plus surcharge "0.50", for example, gives total "13.0" from String.valueOf.
                if (surchargePrice.isEmpty()) {
                    surchargePrice = "0.00";
                }
                orderHistoryData.setTotal(String.valueOf(Double.parseDouble(BasketFragment.basketFinalAmount) + (Double.parseDouble(surchargePrice))));
            } else {
                orderHistoryData.setPayment("0");
                orderHistoryData.setTotal(BasketFragment.basketFinalAmount);
            }
            orderHistoryData.setOrderPlacedOn(String.valueOf(Utility.localTimeInGMT()));
            OrderTrackingData orderTrackingData = new OrderTrackingData();
            orderTrackingData.setOrderHistoryData(orderHistoryData);
            showOrderTracking(orderTrackingData);
        }
        // Runs for every failed request, checking both options and enabling them again.
        disableButtons(true);
    }

    /**
     * Shows the page's confirm prompts as a native dialog.
     */
    final class MyWebChromeClient extends WebChromeClient {
        @Override
        public boolean onJsConfirm(WebView view, String url,
                                   String message, final JsResult result) {

            // The dialog cannot be dismissed any other way, so the prompt ends only through OK
            // (confirm) or Cancel (cancel); returning true tells the WebView the prompt is
            // handled.
            new AlertDialog.Builder(appInstance)
                    .setTitle("Alert")
                    .setMessage(message)
                    .setPositiveButton(android.R.string.ok,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    result.confirm();
                                }
                            })
                    .setNegativeButton(android.R.string.cancel,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    result.cancel();
                                }
                            })
                    .setCancelable(false)
                    .create()
                    .show();

            return true;
        }
    }

    /**
     * Once the URL contains the fixed host checked below, the progress bar is hidden and does not
     * return on later page starts.
     */
    private void hideBrowserProgress(String url) {
        if (url.contains("https://tsys.arcot.com")) {
            isProgresClose=true;
            loadingProgress.setVisibility(View.GONE);
        }

    }
}
