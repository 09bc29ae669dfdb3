/*
 * Base for the app's screens. It holds empty request and lifecycle hooks that subclasses override,
 * plus helpers for toasts, snackbars, hiding the keyboard and setting up the action bar. Its main
 * job is to send locally stored cart changes to the server before the basket opens.
 * `checkBasketUpdateAndMove` stores a callback, `syncBasketItem` loads the pending rows and, if no
 * basket id is saved yet, fetches one. `callApi` then sends one request per row, and each reply
 * goes through `checkRequestPendingStatus`, which counts completions in shared fields and, on the
 * last one, reports failures or moves on. It also looks up terms consent and shows a consent
 * dialog when the terms are not accepted.
 */
package uifragment;

import adapter.GDPRConsentView;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import apiinterface.Apiclient;

import com.google.gson.Gson;
import com.t2s.main.BaseActivity;
import com.t2s.main.R;

import database.DatabaseOperation;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import model.BulkBasketInput;
import model.BulkBasketItemInput;
import model.LocalCartItem;
import model.Responseoutcome;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import utilities.APINonFatalExceptionHandler;
import utilities.APIRequestEndPoint;
import utilities.AnalyticsScreenLogs;
import utilities.AppConstants;
import utilities.CartItemSyncCallback;
import utilities.ConnectivityReceiver;
import utilities.GDPRConcentCallback;
import utilities.GlobalPreferences;
import utilities.Utility;

public class BaseFragment extends Fragment {

    /**
     * Snackbar anchor for `showToast`; subclasses assign it when they build their views.
     */
    protected CoordinatorLayout parentLayout;
    /**
     * Copied from the static activity reference when the fragment object is constructed, not
     * looked up again later.
     */
    public BaseActivity appInstance = BaseActivity.appInstance;
    public CartItemSyncCallback cartItemSyncCallback;
    /**
     * Local cart rows whose server request got an unsuccessful reply, keyed by local table id;
     * `syncBasketItem` replaces it with an empty map at the start of each sync.
     */
    @SuppressLint("UseSparseArrays")
    HashMap<Integer, LocalCartItem> failedIds = new HashMap<>();
    DatabaseOperation dbOperation = DatabaseOperation.getInstance();
    /**
     * Static, so one notification badge view is shared by every fragment instance.
     */
    @SuppressLint("StaticFieldLeak")
    public static TextView notificationCount;
    /**
     * Static, so the open-dialog check in the consent code covers all fragments and at most one
     * consent dialog is shown at a time.
     */
    private static Dialog consentDialog;
    /**
     * Passed to `Utility.redirectToTakeaway` when the order resource is reported missing; nothing
     * in this class changes it.
     */
    private static boolean RESET_PREFERENCE = true;
    private GDPRConsentView gdprConsentView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AnalyticsScreenLogs.getInStance().screenViewLog(this.getClass().getSimpleName());
        // The click handler is attached only if the badge view already exists when this fragment
        // is created; each new fragment replaces the previous handler.
        if (notificationCount != null) {
            notificationCount.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    notificationCount.setVisibility(View.GONE);
                    // Clears the stored live chat order id before starting chat, so the chat opens
                    // without an order attached.
                    GlobalPreferences.putString("live_chat_order_id", "");
                    Utility.startLiveChat();
                }
            });
        }

    }

    protected void showToast(String message) {
        try {
            // A null or unsuitable `parentLayout` makes `Snackbar.make` throw; the catch only
            // prints it, so no message appears.
            Snackbar.make(parentLayout, message, Snackbar.LENGTH_LONG).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * Empty hook that subclasses override for replies that carry a message.
     */
    public void onRequestSuccess(Object actualResponse, APIRequestEndPoint requestEndPoint, String strMessage) {

    }

    /**
     * Empty hook that subclasses override when a reply should update their own progress bar.
     */
    public void onRequestSuccess(Object actualResponse, APIRequestEndPoint requestEndPoint, ProgressBar progressBar) {

    }

    public void onRequestSuccess(Object actualResponse) {

    }

    /**
     * Default handling for two endpoints; replies for any other endpoint are ignored here unless a
     * subclass overrides this.
     */
    public void onRequestSuccess(Object actualResponse, APIRequestEndPoint requestEndPoint) {
        if (requestEndPoint == APIRequestEndPoint.BULK_CART) {
            BulkBasketInput bulkBasketInput = (BulkBasketInput) actualResponse;
            if (bulkBasketInput != null) {
                // Order matters: local rows are marked as synced, then the basket id is saved as a
                // string, and only then does the basket screen open.
                updateLocalDbWithResourceId(bulkBasketInput);
                GlobalPreferences.putString("resourceid", bulkBasketInput.getId() + "");
                moveToBasketScreen();
            }
        } else if (requestEndPoint == APIRequestEndPoint.CONSENT_LOOKUP) {
            // The reply maps a policy id to whether the user has accepted it.
            HashMap<Integer, Boolean> response = (HashMap<Integer, Boolean>) actualResponse;
            // The dialog is shown only when the terms entry exists and is false, the screen is not
            // login or sign-up, and no consent dialog is already showing; a reply without the
            // terms key shows nothing.
            if ((response.containsKey(AppConstants.GDPR_POLICY_ID_TERMS) && !response.get(AppConstants.GDPR_POLICY_ID_TERMS)) && !(this instanceof LoginFragment) && !(this instanceof SignUpFragment)
                    && (consentDialog == null || !consentDialog.isShowing())) {
                consentDialog = Utility.getDialog(BaseActivity.appInstance, R.layout.inflate_consent_dialog);
                // This local variable hides the `parentLayout` field; the consent view is added to
                // the dialog's own container.
                LinearLayout parentLayout = (LinearLayout) consentDialog.findViewById(R.id.dialog_parent);
                // Cancelling consent closes the dialog and clears the user's data. Agreeing sends
                // the chosen statuses through `updateUserConsent`, with this fragment receiving
                // the reply. Closing the view only dismisses the dialog.
                gdprConsentView = new GDPRConsentView(appInstance, new GDPRConcentCallback() {
                    @Override
                    public void onCancelConcent() {
                        consentDialog.cancel();
                        ProfileFragment.resetUserData();
                    }

                    @Override
                    public void onAgreeConcents(HashMap<Integer, Integer> consentStatusMap) {
                        consentDialog.cancel();
                        gdprConsentView.updateUserConsent(false, BaseFragment.this, consentStatusMap);
                    }

                    @Override
                    public void onCancelConcentView() {
                        consentDialog.cancel();
                    }
                }, true, true);
                parentLayout.addView(gdprConsentView.getConsentView());
                consentDialog.show();
            }
        }
    }

    /**
     * Empty hook for errors tied to a screen's own progress bar.
     */
    public void onRequestErrorForUpdateUI(APIRequestEndPoint requestEndPoint, String error, ProgressBar progressBar) {
    }

    /**
     * Every error hides the shared progress indicator, but only bulk cart errors are shown to the
     * user, as an alert.
     */
    public void onRequestErrorForUpdateUI(APIRequestEndPoint requestEndPoint, String error) {
        Utility.hideProgress();
        if (requestEndPoint == APIRequestEndPoint.BULK_CART) {
            Utility.alertDialogShow(appInstance, error);
        }
    }

    /**
     * Default for unauthorized replies: hide progress only; screens that need a login prompt
     * override this.
     */
    public void onRequestUnauthorizedError(APIRequestEndPoint requestEndPoint) {
        Utility.hideProgress();
    }

    public void onRequestErrorForUpdateUI(APIRequestEndPoint requestEndPoint, String error, String errorKey) {
        Utility.hideProgress();
    }

    /**
     * Chooses the toast text in steps. An `IOException`, or a cause that is a connect or
     * unknown-host error, gives the generic text. Otherwise, if a message exists, a timeout cause
     * gives the same text with a full stop, and anything else shows the raw message. If there is
     * no message, the generic text is shown. No toast is shown if the fragment is detached.
     */
    public void onRequestFailure(Throwable t) {
        Utility.hideProgress();
        if (t instanceof IOException || t.getCause() instanceof ConnectException || t.getCause() instanceof UnknownHostException) {
            if (getActivity() != null) {
                showToast(getActivity(), "Server is not responding, Please try again");
            }
        } else if (t.getMessage() != null) {
            // Only reached when `t` itself is not an `IOException` but wraps a timeout; a bare
            // `SocketTimeoutException` is an `IOException` and is handled by the first branch.
            if (t.getCause() instanceof SocketTimeoutException) {
                if (getActivity() != null) {
                    showToast(getActivity(), "Server is not responding, Please try again.");
                }
            } else {
                if (getActivity() != null) {
                    showToast(getActivity(), t.getMessage());
                }
            }
        } else if (getActivity() != null) {
            showToast(getActivity(), "Server is not responding, Please try again");
        }

    }

    public void onError(ResponseBody error) {
    }

    /**
     * Unlike the one-argument `showToast`, this uses a system Toast, so it needs no anchor layout,
     * only a context.
     */
    public void showToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Walks the view tree recursively and gives every view except text fields, including
     * containers, a touch listener that hides the keyboard. Any touch listener those views already
     * had is replaced.
     */
    protected void setupUI(View view) {
        if (!(view instanceof EditText)) {
            view.setOnTouchListener(new View.OnTouchListener() {
                @SuppressLint("ClickableViewAccessibility")
                public boolean onTouch(View v, MotionEvent event) {
                    BaseFragment.this.hideSoftKeyboard();
                    // Returning false lets the touch continue to the view's normal handling, so
                    // buttons and scrolling still work.
                    return false;
                }
            });
        }

        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View innerView = ((ViewGroup) view).getChildAt(i);
                setupUI(innerView);
            }
        }
    }

    protected void hideSoftKeyboard() {
        // If the fragment is detached, `getActivity()` is null; the resulting exception is caught
        // and printed.
        try {
            InputMethodManager inputMethodManager = (InputMethodManager)  getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            // Hides the keyboard only when some view has focus and is attached to a window, since
            // the window token is needed.
            if(getActivity().getCurrentFocus() != null && getActivity().getCurrentFocus().getWindowToken() != null)
                inputMethodManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public void onBackPressed() {

    }

    public void onCreateOptionsMenu(Menu menu)
    {

    }

    /**
     * Makes the toolbar the activity's action bar, with the up and home buttons turned off and an
     * empty title, so screens set their own titles.
     */
    public void setActionBar(Toolbar toolbar)
    {
        appInstance.setSupportActionBar(toolbar);
        if (appInstance.getSupportActionBar() != null) {
            appInstance.getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            appInstance.getSupportActionBar().setHomeButtonEnabled(false);
            appInstance.getSupportActionBar().setTitle("");
        }
    }

    public void onKeyDown()
    {

    }

    public void callOrderConfirm()
    {

    }

    public void doCheckOutOperation() {

    }

    public void callInformationConfirm()
    {

    }

    public void showPaymentDialog()
    {

    }

    /**
     * Hides progress first, then shows the message, using the network error text when the message
     * is empty. A null message throws inside the try and is only printed.
     */
    public void showSnackBar(CoordinatorLayout parentLayout, String message) {
        try {
            Utility.hideProgress();
            if (message.isEmpty())
                message = appInstance.getString(R.string.network_error);
            Snackbar.make(parentLayout, message, Snackbar.LENGTH_LONG).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void makePrimaryAddress(int id) {

    }

    public void deleteAddress(int id) {

    }


    public void onFragmentResume() {

    }

    /**
     * Entry point for the cart sync. The callback is kept in a field so the asynchronous steps can
     * report to it; with a null callback, a successful sync opens the basket instead.
     */
    public void checkBasketUpdateAndMove(CartItemSyncCallback cartItemSyncCallback) {
        this.cartItemSyncCallback = cartItemSyncCallback;
        syncBasketItem();
    }


    /**
     * These counters, the item list and the last error message are shared by all in-flight item
     * requests, and each new sync resets them.
     */
    private int completedRequestCount = 0;
    private int totalRequestTobeComplete = 0;
    private ArrayList<LocalCartItem> itemList;
    private String syncErrorMessage;

    @SuppressLint("UseSparseArrays")
    private void syncBasketItem() {
        try {
            // Loads the local cart rows that still need to be sent to the server.
            itemList = dbOperation.getItemTobeUpdateToServer();
            completedRequestCount = 0;
            totalRequestTobeComplete = itemList.size();
            failedIds = new HashMap<>();
            syncErrorMessage = "";
            // Nothing is pending, so the basket opens and success is reported at once. This path
            // does both, while the completion path does only one of them.
            if (totalRequestTobeComplete == 0) {
                moveToBasketScreen();
                if (cartItemSyncCallback != null)
                    cartItemSyncCallback.onCompleteCallSync(true);
                return;
            }
            Utility.showProgress(appInstance);

            // A basket id is already stored, so every item request is sent right away, in
            // parallel.
            if (!GlobalPreferences.getString("resourceid").isEmpty()) {
                for (int i = 0; i < itemList.size(); i++) {
                    callApi(itemList.get(i));
                }
                return;
            }


            // There is no basket id yet, so one is requested first and saved, and the item
            // requests are sent from the reply.
            Apiclient.getInstance().mServiceInterfaceWithPreferenceStore.getResourceid(AppConstants.getAppName(), GlobalPreferences.getString("takeawayhost"), "online").enqueue(new Callback<Responseoutcome>() {
                @Override
                public void onResponse(@NonNull Call<Responseoutcome> call, @NonNull Response<Responseoutcome> response) {
                    if (response.isSuccessful()) {
                        Responseoutcome responseoutcome = response.body();
                        GlobalPreferences.putString("resourceid", responseoutcome.getResource_id());
                        for (int i = 0; i < itemList.size(); i++) {
                            callApi(itemList.get(i));
                        }
                    } else {
                        // Getting the basket id failed, so no item is sent: the error body is
                        // shown, the failure is logged as a non-fatal error and the callback gets
                        // false.
                        Utility.hideProgress();
                        try {
                            Utility.checkResponse(parentLayout, response.errorBody().string() + "", BaseActivity.appInstance);
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                        APINonFatalExceptionHandler.getInStance().logNonFatalInCrashlytics(response);
                        if (cartItemSyncCallback != null)
                            cartItemSyncCallback.onCompleteCallSync(false);
                    }
                }

                @Override
                public void onFailure(@NonNull Call<Responseoutcome> call, @NonNull Throwable t) {
                    // A network failure while fetching the basket id shows the generic network
                    // alert and reports false.
                    Utility.hideProgress();
                    Utility.alertDialogShow(appInstance, appInstance.getString(R.string.network_error));
                    if (cartItemSyncCallback != null)
                        cartItemSyncCallback.onCompleteCallSync(false);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the bulk request from the local database. With no items it opens the basket directly;
     * otherwise it sends the request as JSON, and the reply comes back through `onRequestSuccess`
     * with the bulk cart endpoint.
     */
    private void callBulkCartUpdate() {
        final BulkBasketInput inputRequest = dbOperation.getBulkUpdateItemFromLocalDb();
        if (inputRequest.getItems() == null || inputRequest.getItems().size() == 0) {
            moveToBasketScreen();
        } else {
            final String inputString = new Gson().toJson(inputRequest);
            Apiclient.getInstance().bulkCartItemCRUD(this, inputString, APIRequestEndPoint.BULK_CART);
        }
    }

    /**
     * Saves, for each item in the bulk reply, the server's cart item id against its local table
     * id.
     */
    public void updateLocalDbWithResourceId(BulkBasketInput inputRequest) {
        ArrayList<BulkBasketItemInput> items = inputRequest.getItems();
        for (int i = 0; i < items.size(); i++) {
            dbOperation.updateServerSyncStatus(items.get(i).getTableUniqueId(), items.get(i).getCartItemId() + "");
        }
    }


    /**
     * Shared by every `callApi` call and overwritten by each one, so callbacks must use the local
     * copy made below.
     */
    private String itemResourceId;

    /**
     * Sends one local row to the server. A row that already has a server id gets a quantity
     * update. Otherwise a plain item is added, or an item with its add-on JSON as the request
     * body. Reordered rows use their item id as the server id.
     */
    private void callApi(final LocalCartItem item) {
        String resourceId = GlobalPreferences.getString("resourceid");
        String takeawayhost = GlobalPreferences.getString("takeawayhost");
        Call<Responseoutcome> call;

        String optionType = "";
        // The option type is "addon" whenever add-on data is present and not empty; otherwise the
        // row is a plain item.
        if (item.getAddOnData() != null && !item.getAddOnData().isEmpty()) {
            optionType = "addon";
        } else {
            optionType = "item";
        }
        final int quantity = item.getQuantity();
        final int tableUniqueId = item.getId();
        final String reorderId = item.getReorderId();
        // Rows copied from a past order carry a reorder id, and for them the item id is treated as
        // the server id.
        if (reorderId != null && !reorderId.isEmpty()) {
            itemResourceId = item.getItem_id();
        } else {
            itemResourceId = item.getResource_id();
        }

        // A row never sent to the server with quantity 0 has nothing to remove on the server. It
        // is deleted locally and counted as done with no request; for example, an item added and
        // then reduced to 0 before syncing.
        if ((itemResourceId == null || itemResourceId.isEmpty()) && (quantity == 0)) {
            dbOperation.deleteSelectedRow(tableUniqueId);
            checkRequestPendingStatus("");
            return;
        }

        // Keep this item's id; the field is overwritten by the next item before the response arrives
        final String currentItemResourceId = itemResourceId;

        // For update quantity only
        if (itemResourceId != null && !itemResourceId.isEmpty()) {
            // Existing server item: only the quantity is sent, so a quantity of 0 goes to the
            // server as an update too.
            call = Apiclient.getInstance().mServiceInterfaceWithPreferenceStore.Putitemquantity(resourceId, itemResourceId, takeawayhost, null, quantity);
        } else {
            // For update basket item
            if (optionType.equalsIgnoreCase("item")) {
                call = Apiclient.getInstance().mServiceInterfaceWithPreferenceStore.addItemtocart(resourceId, item.getItem_id(), null, takeawayhost, quantity);
            } else {
                RequestBody requestBodyAddAddon;
                MediaType MEDIA_TYPE = MediaType.parse("application/json; charset=utf-8");
                // The stored add-on data is sent as is, as a UTF-8 JSON body.
                requestBodyAddAddon = RequestBody.create(MEDIA_TYPE, item.getAddOnData());
                call = Apiclient.getInstance().mServiceInterfaceWithPreferenceStore.addItemaddontocart(resourceId, item.getItem_id(), null, takeawayhost, requestBodyAddAddon, quantity);
            }
        }

        call.enqueue(new Callback<Responseoutcome>() {
            @Override
            public void onResponse(@NonNull Call<Responseoutcome> call, @NonNull Response<Responseoutcome> response) {
                if (response.isSuccessful()) {

                    Responseoutcome responseoutcome = response.body();
                    // Saves the row's existing server id or, for a newly added item, the id the
                    // server returned, so the next sync sends a quantity update for it.
                    String deleteResourceId = currentItemResourceId != null && !currentItemResourceId.isEmpty() ? currentItemResourceId : responseoutcome.getResource_id();
                    dbOperation.updateServerSyncStatus(item.getId(), deleteResourceId);
                    checkRequestPendingStatus("");

                } else {
                    // Records the row as failed, then passes the parsed server error message to
                    // the counter so the final report can show it.
                    failedIds.put(tableUniqueId, item);
                    try {
                        checkRequestPendingStatus(Utility.getErrorMessage(response.errorBody().string()));
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    APINonFatalExceptionHandler.getInStance().logNonFatalInCrashlytics(response);
                }
            }

            @Override
            public void onFailure(@NonNull Call<Responseoutcome> call, @NonNull Throwable t) {
                // A network failure shows the generic network alert and hides progress.
                Utility.hideProgress();
                Utility.alertDialogShow(appInstance, appInstance.getString(R.string.network_error));

            }
        });
    }

    /**
     * Called once per finished row. Non-empty messages overwrite the saved one, so the last error
     * wins. When the count reaches the total, progress is hidden and any failure leads to the
     * error dialog; otherwise the callback gets true or the basket opens. Example: three rows
     * where the second fails with message "X": after the third call the count is 3, one row is in
     * `failedIds`, and "X" is shown.
     */
    private void checkRequestPendingStatus(String errorMessage) {
        try {
            completedRequestCount += 1;
            if (!errorMessage.isEmpty())
                syncErrorMessage = errorMessage;
            if (completedRequestCount == totalRequestTobeComplete) {
                Utility.hideProgress();
                if (failedIds.size() > 0)
                    failedItemsShowError(syncErrorMessage);
                else {
                    if (cartItemSyncCallback == null)
                        moveToBasketScreen();
                    else
                        cartItemSyncCallback.onCompleteCallSync(true);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes each failed row from the local cart, then shows one of two dialogs depending on the
     * server message.
     */
    private void failedItemsShowError(String errorMessage) {
        String itemNames = "";
        Iterator it = failedIds.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry pair = (Map.Entry) it.next();
            LocalCartItem item = (LocalCartItem) pair.getValue();
            itemNames = item.getItemName() + "/" + itemNames;
            dbOperation.deleteSelectedRow((Integer) pair.getKey());
        }

        // This exact message, in any letter case, means the server no longer has the basket.
        // Confirming clears the local cart, then shows the menu list for the customer app type or
        // goes back to the takeaway screen otherwise.
        if (errorMessage.equalsIgnoreCase("Request Order resource cannot be found")) {
            Utility.show_dialog(appInstance.getString(R.string.cart_cleared_manual), appInstance, new Utility.DialogClick() {
                @Override
                public void onDialogPositiveClick() {
                    DatabaseOperation.getInstance().deleteSelectedItemsTable();
                    if (GlobalPreferences.getString("app_type").equalsIgnoreCase("CUSTOMER")) {
                        Utility.showMenuList();
                    } else
                        Utility.redirectToTakeaway(RESET_PREFERENCE);
                }

                @Override
                public void onDialogNegativeClick() {

                }
            });
        } else {
            // Any other error: confirming clears the local cart and marks the menu for download.
            // For the non-customer app type it also clears this host's menu sync key before
            // opening the takeaway screen.
            Utility.show_dialog(appInstance.getString(R.string.item_add_error_message), appInstance, new Utility.DialogClick() {
                @Override
                public void onDialogPositiveClick() {
                    DatabaseOperation.getInstance().deleteSelectedItemsTable();
                    GlobalPreferences.putBoolean("IS_DOWNLOAD_MENU", true);
                    if (GlobalPreferences.getString("app_type").equalsIgnoreCase("CUSTOMER")) {
                        Utility.showMenuList();
                    } else {
                        GlobalPreferences.putString("syncMenu" + GlobalPreferences.getString("takeawayhost"), "");
                        appInstance.showTakeAwayFragment();
                    }
                }

                @Override
                public void onDialogNegativeClick() {

                }
            });
        }

        // These run after the dialog is set up, whatever the user later chooses: the callback gets
        // false and the cart display is refreshed.
        if (cartItemSyncCallback != null)
            cartItemSyncCallback.onCompleteCallSync(false);
        appInstance.refreshCart();
    }

    public void onClickHeaderRightAction() {
    }

    /**
     * Refreshes the cart first. Logged-out users are sent to login, with the basket screen marked
     * as the place to go afterwards, but only when a connection exists; otherwise a no-internet
     * alert appears. Logged-in users go straight to the basket.
     */
    private void moveToBasketScreen() {
        appInstance.refreshCart();
        if (!Utility.isLoggedIn()) {
            if (ConnectivityReceiver.isConnected(appInstance)) {
                AppConstants.navigateToFromLoginScreen = "BasketScreen";
                appInstance.addFragmentOnTop(LoginFragment.newInstance());
            } else {

                Utility.alertDialogShow(appInstance, getString(R.string.internet_not_avail));
            }
        } else {
            appInstance.addFragmentOnTop(BasketFragment.newInstance());
        }
    }

    /**
     * Does nothing when logged out, when a consent dialog is already showing, or when no terms
     * policy is loaded. Otherwise it requests the consent status for the terms policy, and the
     * reply reaches `onRequestSuccess` with the consent endpoint.
     */
    public void showConsentDialog() {
        try {
            if (!Utility.isLoggedIn() || (consentDialog != null && consentDialog.isShowing()) || !BaseActivity.mGdprPolicyData.containsKey(AppConstants.GDPR_POLICY_ID_TERMS)) {
                return;
            }

            int termsPolicyId = BaseActivity.mGdprPolicyData.get(AppConstants.GDPR_POLICY_ID_TERMS).getId();
            Apiclient.getInstance().getConsentLookup(this, APIRequestEndPoint.CONSENT_LOOKUP, "CUSTOMER", termsPolicyId, Utility.getProductId(), AppConstants.GDPR_PLATFORM_ID, AppConstants.GDPR_POLICY_ID_TERMS);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Treats a gap of more than 128 dp between the view's bottom and the visible window area as a
     * shown keyboard. Example: at density 2.0 the limit is 256 px, so a bottom of 1800 with a
     * visible bottom of 1400 gives a gap of 400 and true.
     */
    public boolean isKeyboardShown(View view) {
        Rect r = new Rect();
        view.getWindowVisibleDisplayFrame(r);
        DisplayMetrics dm = view.getResources().getDisplayMetrics();
        int heightDiff = view.getBottom() - r.bottom;
        return heightDiff > 128 * dm.density;
    }

    /**
     * Clears the user data before asking. Confirming goes back one screen, then opens login with
     * the basket screen marked as the place to go after signing in.
     */
    public void showForceLogin() {
        ProfileFragment.resetUserData();
        Utility.show_dialog(appInstance.getString(R.string.login_again), appInstance, new Utility.DialogClick() {
            @Override
            public void onDialogPositiveClick() {
                appInstance.backButtonClick();
                AppConstants.navigateToFromLoginScreen = "BasketScreen";
                appInstance.addFragmentOnTop(LoginFragment.newInstance());
            }

            @Override
            public void onDialogNegativeClick() {

            }
        });
    }
}
