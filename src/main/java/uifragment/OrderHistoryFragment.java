/*
 * Shows the signed-in user's past orders in a list split into pending and previous sections, and
 * runs the reorder flow from that list. Creating the view registers the fragment in a static field
 * and starts loading: either the order history directly, or first the store list and then the
 * history. Results come back through the two onRequestSuccess overloads and are told apart by
 * response type or endpoint. A reorder response passes through handleReOrderResponse and
 * checkReOrderStatus, may ask the user to confirm, then continueToReOrder saves store preferences
 * and requests the menu. The menu is decoded on a worker thread before the basket opens on the UI
 * thread. Static fields carry shared state, so the static reorder methods can work without holding
 * a fragment reference.
 */
package uifragment;

import adapter.OrderHistoryAdapter;

import android.annotation.SuppressLint;
import android.graphics.Point;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import apiinterface.Apiclient;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.t2s.main.BaseActivity;
import com.t2s.main.R;

import database.DatabaseOperation;

import it.sephiroth.android.library.tooltip.Tooltip;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

import model.Categorymenu;
import model.CustomerData;
import model.Menuresponse;
import model.MissingItems;
import model.OrderHistoryData;
import model.OrderHistoryResponse;
import model.Responseoutcome;
import model.StoreAssociatedCustomer;

import okhttp3.ResponseBody;

import utilities.APIRequestEndPoint;
import utilities.AppConstants;
import utilities.DialogOptions;
import utilities.DividerItemDecorator;
import utilities.GlobalPreferences;
import utilities.MenuDecompression;
import utilities.Utility;

public class OrderHistoryFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Holds section header Strings mixed with OrderHistoryData rows, in display order. The adapter
     * keeps this same list, so later refreshes clear and refill it in place rather than replacing
     * it. A new list is created each time the view is built.
     */
    public static ArrayList<Object> orderHistoryData;
    /**
     * Maps each added item's id to its item_id, taken from the latest reorder response that
     * carried an added-items list.
     */
    public static HashMap<String, String> addedReorderItems = new HashMap<>();
    RecyclerView orderList;
    View rootView;
    String menuStr;
    DatabaseOperation dbOperation;
    Gson gson;
    /**
     * Static so the static continueToReOrder can pass it to the menu request; it stays null until
     * a view has been inflated.
     */
    @SuppressLint("StaticFieldLeak")
    static CoordinatorLayout parentLayout;
    /**
     * True only when every item can be reordered, so the progress shown for the reorder request is
     * still up. After either dialog has hidden progress it is false, and continueToReOrder shows
     * progress again.
     */
    private static boolean IS_PROGRESS_SHOWN;
    TextView no_history_view;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Receives the menu callback started from the static reorder path; it is set to the most
     * recent fragment whose view was created.
     */
    private static OrderHistoryFragment mOrderHistoryFragment;
    private OrderHistoryAdapter orderHistoryAdapter;
    /**
     * @return A new instance of fragment OrderHistoryFragment.
     */
    public static OrderHistoryFragment newInstance() {
        return new OrderHistoryFragment();
    }

    /**
     * Only the non-customer app type needs this; the store id is looked up for the host already
     * saved under TRACKING_HOST. Callers must write TRACKING_HOST first, as both navigation
     * methods do.
     */
    public static void setStoreId(){
        if(!GlobalPreferences.getString("app_type").equalsIgnoreCase("CUSTOMER")) {
            String takeAwayHost = GlobalPreferences.getString("TRACKING_HOST");
            String storeId = DatabaseOperation.getInstance().getStoreId(takeAwayHost);
            GlobalPreferences.putString("TRACKING_STORE_ID", storeId);
        }
    }

    /**
     * Picks one of three outcomes. An items_count of zero shows an information dialog and stops. A
     * positive count with missing items asks for confirmation and continues only from the positive
     * callback. Otherwise it continues straight away. Example: items_count 3 with one missing item
     * prompts; items_count 3 with none missing goes on directly.
     */
    public static void checkReOrderStatus(final Responseoutcome response) {
        try {
            ArrayList<MissingItems> missingItems = response.getMissing_items();
            ArrayList<MissingItems> addedReOrderItems = response.getAdded_items();


            // The map is replaced only when the response carries a non-null added list; otherwise
            // earlier entries stay.
            if (addedReOrderItems != null) {
                addedReorderItems.clear();
                for (int i = 0; i < addedReOrderItems.size(); i++) {
                    addedReorderItems.put(addedReOrderItems.get(i).getId(), addedReOrderItems.get(i).getItem_id());
                }
            }

            // Both dialog callbacks are empty, so this path ends the reorder without any further
            // request.
            if (response.getItems_count() == 0) {
                // No item is avail to reorder
                IS_PROGRESS_SHOWN = false;
                Utility.hideProgress();
                Utility.showConfirmDialog(BaseActivity.appInstance, BaseActivity.appInstance.getString(R.string.hey_there)
                        , BaseActivity.appInstance.getString(R.string.no_item_for_reorder), BaseActivity.appInstance.getString(R.string.okay), BaseActivity.appInstance.getString(R.string.no), false, DialogOptions.BOTH_GREEN, new Utility.DialogClick() {
                            @Override
                            public void onDialogPositiveClick() {

                            }

                            @Override
                            public void onDialogNegativeClick() {

                            }


                        });

            } else if (response.getItems_count() > 0 && missingItems != null && missingItems.size() > 0) {
                // Some item is not avail to re order
                IS_PROGRESS_SHOWN = false;
                Utility.hideProgress();
                // Only the positive callback continues the reorder, with the resource id from this
                // response; the negative callback leaves things as they are.
                Utility.showConfirmDialog(BaseActivity.appInstance, BaseActivity.appInstance.getString(R.string.hey_there)
                        , BaseActivity.appInstance.getString(R.string.some_item_not_avail_for_reorder), BaseActivity.appInstance.getString(R.string.no), BaseActivity.appInstance.getString(R.string.yes), true, DialogOptions.BOTH_GREEN, new Utility.DialogClick() {
                            @Override
                            public void onDialogPositiveClick() {
                                continueToReOrder(response.getResource_id());
                            }

                            @Override
                            public void onDialogNegativeClick() {

                            }


                        });
            } else {
                // All the items are avail to re-order. Continue to re order call
                IS_PROGRESS_SHOWN = true;
                // Progress is left showing, so continueToReOrder will not show it a second time.
                continueToReOrder(response.getResource_id());
            }
        } catch (Exception e) {
            // Any failure while reading the response is only printed; no dialog appears and no
            // menu request is made.
            e.printStackTrace();
        }
    }

    /**
     * Saves the resource id, then works out which host the menu comes from. For the non-customer
     * app it copies store id, host and store name from TRACKING_HOST into the ordering preferences
     * and fetches store data. The customer app reuses the saved takeawayhost. The GET_MENU result
     * comes back to onRequestSuccess(value, endpoint).
     */
    private static void continueToReOrder(String resourceId) {
        GlobalPreferences.putString("resourceid", resourceId);
        // Continue the re order call
        if(!IS_PROGRESS_SHOWN)
            Utility.showProgress(BaseActivity.appInstance);

        // When no view has been created yet, a fresh fragment with no view becomes the callback
        // target.
        if (mOrderHistoryFragment == null) {
            mOrderHistoryFragment = OrderHistoryFragment.newInstance();
        }

        String takeAwayHost;
        if (!GlobalPreferences.getString("app_type").equalsIgnoreCase("CUSTOMER")) {
            takeAwayHost = GlobalPreferences.getString("TRACKING_HOST");
            GlobalPreferences.putBoolean("IS_ORDERTYPE_SELECTED", true);
            String storeId = DatabaseOperation.getInstance().getStoreId(takeAwayHost);
            GlobalPreferences.putString("PREFERENCE_STORE_ID", storeId);
            GlobalPreferences.putString("takeawayhost", takeAwayHost);
            GlobalPreferences.putString("takeawayname", DatabaseOperation.getInstance().getStoreName(takeAwayHost));
            Apiclient.getInstance().getStoreData(BaseActivity.appInstance);
        } else {
            takeAwayHost = GlobalPreferences.getString("takeawayhost");
        }
        Apiclient.getInstance().getMenu(takeAwayHost, parentLayout, mOrderHistoryFragment, APIRequestEndPoint.GET_MENU);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_order_history, container, false);
        initialiazeControls();
        return rootView;
    }

    /**
     * The fragment registers itself as the static instance first, so reorder callbacks started
     * from its rows come back to it.
     */
    private void initialiazeControls() {
        mOrderHistoryFragment = this;
        gson = new Gson();
        orderList = (RecyclerView) rootView.findViewById(R.id.orderHistoryList);
        parentLayout = (CoordinatorLayout) rootView.findViewById(R.id.parentLayout);
        no_history_view = (TextView) rootView.findViewById(R.id.no_history_view);
        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_layout);

        swipeRefreshLayout.setOnRefreshListener(this);
        // The first two colour resources are listed twice, giving four colours for the spinner.
        swipeRefreshLayout.setColorSchemeResources(R.color.base_app_color, R.color.base_app_color, android.R.color.holo_green_light, android.R.color.holo_green_light);

        // on swipeRefresh disable
        swipeRefreshLayout.setRefreshing(false);
        orderHistoryData = new ArrayList<>();
        orderHistoryAdapter = new OrderHistoryAdapter(this, orderHistoryData);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity().getApplicationContext());
        orderList.setLayoutManager(linearLayoutManager);
        orderList.setItemAnimator(new DefaultItemAnimator());
        DividerItemDecorator dividerItemDecorator = new DividerItemDecorator(ContextCompat.getDrawable(appInstance, R.drawable.divider));
        orderList.addItemDecoration(dividerItemDecorator);
        orderList.setAdapter(orderHistoryAdapter);
        dbOperation = DatabaseOperation.getInstance();
        appInstance.setToolbarTitle(getString(R.string.order_history));
        // Logged-in loading has three branches. The customer app loads history directly. The
        // non-customer app with at most one stored store fetches the store list first, and history
        // is requested in the GET_STORE_LIST handler. Any other case loads history directly. A
        // logged-out user gets the login prompt instead.
        if (Utility.isLoggedIn()) {
            if (GlobalPreferences.getString("app_type").equalsIgnoreCase("CUSTOMER")) {
                Apiclient.getInstance().getOrderHistory(this, true);
            } else if (dbOperation.getStoreSize() <= 1) {
                Apiclient.getInstance().getStoreList(this, true, APIRequestEndPoint.GET_STORE_LIST);
            } else {
                Apiclient.getInstance().getOrderHistory(this, true);
            }

        } else {
            showLogin();
        }
    }

    /**
     * Turns the empty-state text into a tappable login prompt. Before opening login, it records
     * this screen as the place to return to.
     */
    private void showLogin() {
        no_history_view.setText(getString(R.string.login_to_see_history));
        no_history_view.setVisibility(View.VISIBLE);
        no_history_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppConstants.navigateToFromLoginScreen = "OrderHistoryScreen";
                appInstance.addFragmentOnTop(LoginFragment.newInstance());
            }
        });
    }

    /**
     * The position must point at an order row, not a section header. Any exception, including a
     * failed cast, is printed and no navigation happens. The whole order is passed to tracking as
     * JSON under order_data.
     */
    public void moveToOrderTracking(int position) {
        try {
            OrderTrackingFragment orderTrackingFragment = OrderTrackingFragment.newInstance();
            OrderHistoryData orderHistoryTempData = (OrderHistoryData) orderHistoryData.get(position);
            GlobalPreferences.putString("TRACKING_HOST", orderHistoryTempData.getHost());
            setStoreId();
            Bundle bundle = new Bundle();
            Gson gson = new Gson();
            String params = gson.toJson(orderHistoryTempData);
            bundle.putString("order_data", params);
            bundle.putBoolean("IS_ORDER_PLACED", false);
            orderTrackingFragment.setArguments(bundle);
            BaseActivity.appInstance.addFragmentOnTop(orderTrackingFragment);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Unlike tracking, only the order id is passed on, and nothing here catches a failed cast.
     */
    public void moveToViewOrder(int position) {
        ViewOrderFragment viewOrderFragment = ViewOrderFragment.newInstance();
        Bundle bundle = new Bundle();
        OrderHistoryData orderHistoryTempData = (OrderHistoryData) orderHistoryData.get(position);
        bundle.putString("id", orderHistoryTempData.getId());
        GlobalPreferences.putString("TRACKING_HOST", orderHistoryTempData.getHost());
        setStoreId();
        viewOrderFragment.setArguments(bundle);
        appInstance.addFragmentOnTop(viewOrderFragment);
    }

    @Override
    public void onRequestSuccess(Object object) {
        try {
            if (swipeRefreshLayout.isRefreshing())
                swipeRefreshLayout.setRefreshing(false);
            if (object instanceof Responseoutcome) {
                // Response for Re-order API
                handleReOrderResponse((Responseoutcome) object);
            }
            if (object instanceof OrderHistoryResponse) {
                Utility.hideProgress();
                // The list is cleared before the size check, so an empty or null history leaves it
                // empty and shows the no-history view.
                orderHistoryData.clear();
                OrderHistoryResponse orderHistoryResponse = (OrderHistoryResponse) object;
                if (orderHistoryResponse.getOrderHistoryData() != null && orderHistoryResponse.getOrderHistoryData().size() > 0) {
                   // The tooltip is shown once, on the first non-empty load; the stored flag then
                   // suppresses it.
                   if(!GlobalPreferences.getBoolean("IS_PULL_TO_REFRESH_SHOWN")){
                       showToolTip(getString(R.string.pull_to_refresh));
                       GlobalPreferences.putBoolean("IS_PULL_TO_REFRESH_SHOWN",true);
                   }
                    no_history_view.setVisibility(View.GONE);
                    // The flat sectioned list built by addDatatoHash replaces the old contents.
                    orderHistoryData.addAll(addDatatoHash(orderHistoryResponse.getOrderHistoryData()));
                    // Cached row views are dropped before the full data change, so every row is
                    // bound again from new views.
                    orderList.getRecycledViewPool().clear();
                    orderHistoryAdapter.notifyDataSetChanged();
                } else {
                    no_history_view.setVisibility(View.VISIBLE);

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRequestSuccess(final Object value, APIRequestEndPoint endpoint) {
        super.onRequestSuccess(value, endpoint);
        try {
            if (endpoint == APIRequestEndPoint.GET_STORE_LIST) {
                CustomerData customerData = ((StoreAssociatedCustomer) value).getCustomer();
                dbOperation.insertStoreList(customerData.getStores());

                Apiclient.getInstance().getOrderHistory(this, false);
            } else if (endpoint == APIRequestEndPoint.GET_MENU) {
                Menuresponse menuResponseVal = (Menuresponse) value;
                // Only the first string of the menu data is used, trimmed before Base64 decoding.
                final String encodedMenu = menuResponseVal.getData().get(0).trim();

            /* Decoding the base 64 encoded data*/
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        byte[] decodedMenu = Base64.decode(encodedMenu, Base64.DEFAULT);
                        try {
                            menuStr = MenuDecompression.decompressToString(decodedMenu);
                            gson = new Gson();
                            Type listtype = new TypeToken<ArrayList<Categorymenu>>() {
                            }.getType();
                            // The menu JSON is expected to be an array of categories; sub-items
                            // are loaded only when at least one category parses.
                            ArrayList<Categorymenu> categories = gson.fromJson(menuStr, listtype);
                            if (categories != null && categories.size() > 0) {
                                MenuListFragment.loadAllTheSubItem(categories);
                            }
                        } catch (Exception e) {
                            // A decode or parse failure is caught here, so the basket below still
                            // opens even when the menu could not be loaded.
                            e.printStackTrace();
                        }

                        // The menu is decoded: open the basket
                        appInstance.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Utility.hideProgress();

                                // Clear the basket
                                DatabaseOperation.getInstance().deleteSelectedItemsTable();
                                GlobalPreferences.putString("user_comment", "");
                                GlobalPreferences.putString("coupon", "");
                                BasketFragment basketFragment = BasketFragment.newInstance();
                                GlobalPreferences.putBoolean("IS_REORDER", true);
                                BaseActivity.appInstance.addFragmentOnTop(basketFragment);

                            }
                        });
                    }
                }).start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The outcome must equal "success" exactly, case-sensitive; any other value hides progress and
     * shows a generic toast.
     */
    private void handleReOrderResponse(Responseoutcome response) {
        if (response.getOutcome().equals("success")) {
            checkReOrderStatus(response);
        } else {
            Utility.hideProgress();
            showToast("Something went wrong, please try again later");
        }
    }

    @Override
    public void onError(ResponseBody error) {
        super.onError(error);
        if (swipeRefreshLayout.isRefreshing())
            swipeRefreshLayout.setRefreshing(false);
        String errorMessage;
        try {
            errorMessage = Utility.getErrorMessage(error.string());
            if (errorMessage.contains("denied")) {
                GlobalPreferences.putString("user_token", "");
                showLogin();
            } else {
                showSnackBar(parentLayout, errorMessage);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRefresh() {
        swipeRefreshLayout.setRefreshing(false);
        Apiclient.getInstance().getOrderHistory(this, true);
    }

    @Override
    public void onFragmentResume() {
        try {
            appInstance.setToolbarTitle(getString(R.string.order_history));
            showConsentDialog();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Splits orders by numeric status: up to and including 3.5 is pending, above is previous. A
     * status that fails to parse, including null, stays 0 and counts as pending. The result is the
     * pending header, the pending orders in input order, then the previous header and the previous
     * orders. Both headers are always present, even for an empty section. Example: statuses "5",
     * "1", "abc" give pending header, "1", "abc", previous header, "5".
     */
    private ArrayList<Object> addDatatoHash(ArrayList<OrderHistoryData> orderHistoryDataArrayList) {
        HashMap<String, ArrayList<Object>> dataHash = new HashMap<String, ArrayList<Object>>();
        for (int i = 0; i < orderHistoryDataArrayList.size(); i++) {
            float status = 0;
            try {
                status = Float.parseFloat(orderHistoryDataArrayList.get(i).getStatus());
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (status <= 3.5) {
                if (dataHash.containsKey(getString(R.string.pending_orders)))
                    dataHash.get(getString(R.string.pending_orders)).add(orderHistoryDataArrayList.get(i));
                else {
                    ArrayList<Object> dataList = new ArrayList<>();
                    dataList.add(orderHistoryDataArrayList.get(i));
                    dataHash.put(getString(R.string.pending_orders), dataList);
                }
            } else {
                if (dataHash.containsKey(getString(R.string.previous_orders))) {
                    dataHash.get(getString(R.string.previous_orders)).add(orderHistoryDataArrayList.get(i));
                } else {
                    ArrayList<Object> dataList = new ArrayList<>();
                    dataList.add(orderHistoryDataArrayList.get(i));
                    dataHash.put(getString(R.string.previous_orders), dataList);
                }
            }
        }
        ArrayList<Object> data = new ArrayList<>();

        data.add(getString(R.string.pending_orders));
        if (dataHash.get(getString(R.string.pending_orders)) != null)
            data.addAll(dataHash.get(getString(R.string.pending_orders)));

        data.add(getString(R.string.previous_orders));

        if (dataHash.get(getString(R.string.previous_orders)) != null)
            data.addAll(dataHash.get(getString(R.string.previous_orders)));

        return data;
    }

    /**
     * Anchors the tooltip at the screen centre, computed from the display metrics, pointing up. It
     * closes on a touch inside or outside it, or after 3000 ms. It uses tooltip id 101, no delays,
     * a 600 maximum width, an arrow and an overlay.
     */
    public void showToolTip(String message){

        DisplayMetrics displayMetrics = new DisplayMetrics();
        appInstance.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int width = displayMetrics.widthPixels;
        int height = displayMetrics.heightPixels;


        Tooltip.make(appInstance,
                new Tooltip.Builder(101)
                        .withStyleId(R.style.ToolTipLayoutHoianStyle)
                        .anchor(new Point((width/2), (height/2)), Tooltip.Gravity.TOP)
                        .closePolicy(new Tooltip.ClosePolicy()
                                .insidePolicy(true, false)
                                .outsidePolicy(true, false), 3000)
                        .activateDelay(0)
                        .showDelay(0)
                        .text(message)
                        .maxWidth(600)
                        .withArrow(true)
                        .withOverlay(true)
                        .build()
        ).show();
         }
    @Override
    public void onBackPressed() {
        appInstance.backButtonClick();
    }

}
