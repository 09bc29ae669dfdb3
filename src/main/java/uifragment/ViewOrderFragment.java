/*
 * Shows one past order, read from the "id" argument, and lets the user reorder it. Setup adds a
 * read-only footer for subtotal rows, total and instructions, then requests the order details, and
 * onRequestSuccess dispatches on the reply's type. Order details fill the header, item rows,
 * footer and reorder button, and store orderType for the click handler. A reorder click saves the
 * order type to preferences, asks for confirmation when the cart already holds items, then fetches
 * store data. If neither delivery nor collection is available, a closed message is shown;
 * otherwise the reorder request is sent and a success outcome goes to
 * OrderHistoryFragment.checkReOrderStatus.
 */
package uifragment;

import adapter.SubtotalAdapter;
import adapter.ViewOrderAdapter;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.CoordinatorLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import apiinterface.Apiclient;

import swipemenulistview.SwipeMenuListView;
import com.t2s.main.R;

import database.DatabaseOperation;

import java.io.IOException;
import java.util.ArrayList;

import model.Responseoutcome;
import model.StoreData;
import model.ViewOrderDetails;
import model.ViewOrderItem;
import model.ViewOrderResponse;

import okhttp3.ResponseBody;

import utilities.APIRequestEndPoint;
import utilities.DialogOptions;
import utilities.GlobalPreferences;
import utilities.Utility;

public class ViewOrderFragment extends BaseFragment implements View.OnClickListener {

    CoordinatorLayout coordinatorLayout;
    DatabaseOperation dbOperation;
    View rootView;
    FrameLayout reOrder;
    ArrayList<ViewOrderItem> viewOrderItems;
    LinearLayout viewOrderFooterList, instructions_ll;
    ViewOrderAdapter viewOrderAdapter;
    TextView totalPrice;
    EditText instructions_ed;
    SwipeMenuListView orderItemList;
    private TextView orderTypeWord, headerOrderId;
    /**
     * Taken from the arguments; used for the header text and for the reorder request.
     */
    private String orderId;
    /**
     * Set only when order details arrive; onClick reads it to pick the stored order type.
     */
    private String orderType;
    String currencyType;
    /**
     * Parallel lists: the label at index i belongs to the price at index i.
     */
    ArrayList<String> subTotalDesc, subTotalPrice;

    public static ViewOrderFragment newInstance() {
        return new ViewOrderFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_view_order, container, false);
        initialiazeControls();
        return rootView;
    }

    private void initialiazeControls() {
        coordinatorLayout = (CoordinatorLayout) rootView.findViewById(R.id.parentLayout);
        orderItemList = (SwipeMenuListView) rootView.findViewById(R.id.orderItemList);
        orderTypeWord = (TextView) rootView.findViewById(R.id.orderTypeWord);
        headerOrderId = (TextView) rootView.findViewById(R.id.orderId);
        reOrder = (FrameLayout) rootView.findViewById(R.id.reorderLayout);

        dbOperation = DatabaseOperation.getInstance();
        orderItemList.setDivider(getResources().getDrawable(R.color.white));
        currencyType = GlobalPreferences.getString("currencytype");
        Bundle bundle = getArguments();
        // The fragment must be created with arguments holding "id", since getArguments() is read
        // without a check.
        orderId = bundle.getString("id");
        // The footer is added here, before any adapter is set in handleCartResponse; on older
        // Android versions, ListView needs footers added before setAdapter.
        initializeFooterView();
        viewOrderItems = new ArrayList<>();

        OrderHistoryFragment.setStoreId();
        // The reply arrives in onRequestSuccess as a ViewOrderResponse.
        Apiclient.getInstance().viewOrderDetails(orderId, this, true);

        reOrder.setOnClickListener(this);
    }

    private void initializeFooterView() {
        View footerView = getActivity().getLayoutInflater().inflate(R.layout.inflate_view_order_footer, orderItemList, false);
        LinearLayout footerViewLayout = (LinearLayout) footerView.findViewById(R.id.view_order_footer_ll);
        orderItemList.addFooterView(footerViewLayout);
        viewOrderFooterList = (LinearLayout) footerView.findViewById(R.id.total_subcharges);
        viewOrderFooterList.setVisibility(View.VISIBLE);
        totalPrice = (TextView) footerView.findViewById(R.id.total_price);
        instructions_ll = (LinearLayout) footerView.findViewById(R.id.instructions_ll);
        instructions_ed = (EditText) footerView.findViewById(R.id.instructions_ed);
        // Disabling the field and removing its focus makes the instructions display-only.
        instructions_ed.setEnabled(false);
        instructions_ed.setFocusable(false);
        instructions_ed.setFocusableInTouchMode(false);
    }

    @Override
    public void onRequestSuccess(Object response) {
        // Stays false if isTakeawayClosed throws, so in that case the reorder request is still
        // sent.
        boolean taClosed = false;
        if (response instanceof ViewOrderResponse) {
            ViewOrderDetails orderDetails = ((ViewOrderResponse) response).getData();
            handleCartResponse(orderDetails);
        } else if (response instanceof Responseoutcome) {
            Responseoutcome responseoutcome = ((Responseoutcome) response);
            handleReOrderResponse(responseoutcome);
        } else if (response instanceof StoreData) {
            StoreData storeData = ((StoreData) response);
            try {
                taClosed = isTakeawayClosed(storeData);
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (taClosed) {
                showTakeawayClosed();
            } else
                Apiclient.getInstance().reOrder(orderId, this, false);
        }
    }

    /**
     * Closed only when both modes are unavailable, each being unavailable when its status is
     * "closed" or its show flag is "0". Example: delivery "open" with show_delivery "1" and
     * collection "closed" gives false, so the reorder goes ahead.
     */
    private boolean isTakeawayClosed(StoreData storeData) {
        return ((storeData.getStore_status().getDelivery().equalsIgnoreCase("closed"))
                || storeData.getShow_delivery().equalsIgnoreCase("0")) &&
                (storeData.getStore_status().getCollection().equalsIgnoreCase("closed") ||
                        storeData.getShow_collection().equalsIgnoreCase("0"));
    }

    @Override
    public void onRequestErrorForUpdateUI(APIRequestEndPoint apiRequestEndPoint, String errorMessage) {
        super.onRequestErrorForUpdateUI(apiRequestEndPoint, errorMessage);
        // A failed store-data fetch is treated like a closed takeaway, so no reorder request is
        // sent.
        if (apiRequestEndPoint == APIRequestEndPoint.STORE_DATA) {
            showTakeawayClosed();
        }
    }

    private void showTakeawayClosed() {
        // The app_type preference picks which of the two closed messages is shown.
        if (GlobalPreferences.getString("app_type").equalsIgnoreCase("CUSTOMER")) {
            showSnackBar(coordinatorLayout, appInstance.getString(R.string.customer_app_takeaway_closed_now));
        } else {
            showSnackBar(coordinatorLayout, appInstance.getString(R.string.foodhub_takeaway_closed_now));
        }
    }

    @Override
    public void onError(ResponseBody responseBody) {
        super.onError(responseBody);
        try {
            // The body is read once as text and turned into a message by Utility.getErrorMessage;
            // an IOException is only logged and no snackbar appears.
            String errorMsg = responseBody.string();
            showSnackBar(coordinatorLayout, Utility.getErrorMessage(errorMsg));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFragmentResume() {
        super.onResume();
        try {
            appInstance.setToolbarTitle(getString(R.string.view_order_string));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void handleCartResponse(ViewOrderDetails orderDetails) {
        try {
            viewOrderItems = orderDetails.getViewOrderItems();
            // Example: an orderId of "1234" shows as "ID #1234".
            String orderId = "ID #" + this.orderId;
            headerOrderId.setText(orderId);
            orderType = orderDetails.getType();
            System.out.println("Order Type ::" + orderType);
            // Collection orders show the customer's name; any other type shows the address over
            // two lines, e.g. "12 High St ,\nFlat 2 AB1 2CD".
            if (orderType.equalsIgnoreCase("collection")) {
                String orderTypeDetail = getString(R.string.collection) + " - " + orderDetails.getCustomerData().getFirstname() + " " + orderDetails.getCustomerData().getLastname();
                orderTypeWord.setText(orderTypeDetail);
            } else {
                String orderTypeDetail = orderDetails.getCustomerData().getHouseno() + " " + orderDetails.getCustomerData().getAddress1() + " ,\n" + orderDetails.getCustomerData().getAddress2() + " " + orderDetails.getCustomerData().getPostcode();
                orderTypeWord.setText(orderTypeDetail);
            }

            // The adapter is set only when items exist, so on first load an empty item list leaves
            // the list with no adapter.
            if (viewOrderItems != null && !viewOrderItems.isEmpty()) {
                viewOrderAdapter = new ViewOrderAdapter(getActivity(), viewOrderItems, currencyType);
                orderItemList.setAdapter(viewOrderAdapter);
                viewOrderAdapter.notifyDataSetChanged();
            }
            subTotalDesc = new ArrayList<>();
            subTotalPrice = new ArrayList<>();
            // Unlike the rows below, this row has no try of its own, so an exception here ends the
            // method through the outer catch.
            if (orderDetails.getSub_total().getValue() != null && !orderDetails.getSub_total().getValue().isEmpty()) {
                subTotalDesc.add(orderDetails.getSub_total().getLabel());
                subTotalPrice.add(orderDetails.getSub_total().getValue());
            }
            // Each optional row has its own try, so a failure in one still lets the later rows,
            // the total and the comments render.
            try {
                // Rows are added only for non-empty values, in a fixed order: sub total, VAT,
                // delivery, carry bag, online discount, coupon, collection discount, admin fee.
                // Example: with VAT empty and delivery "2.50", index 1 holds the delivery row.
                if (orderDetails.getVat() != null && orderDetails.getVat().getValue() != null && !orderDetails.getVat().getValue().isEmpty()) {
                    subTotalDesc.add(orderDetails.getVat().getLabel());
                    subTotalPrice.add(orderDetails.getVat().getValue());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                if (orderDetails.getDelivery_charge() != null && orderDetails.getDelivery_charge().getValue() != null && !orderDetails.getDelivery_charge().getValue().isEmpty()) {
                    subTotalDesc.add(orderDetails.getDelivery_charge().getLabel());
                    subTotalPrice.add(orderDetails.getDelivery_charge().getValue());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                if (orderDetails.getCarry_bag() != null && orderDetails.getCarry_bag().getValue() != null && !orderDetails.getCarry_bag().getValue().isEmpty()) {
                    subTotalDesc.add(orderDetails.getCarry_bag().getLabel());
                    subTotalPrice.add(orderDetails.getCarry_bag().getValue());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                if (orderDetails.getOnline_discount() != null && orderDetails.getOnline_discount().getValue() != null && !orderDetails.getOnline_discount().getValue().isEmpty()) {
                    subTotalDesc.add(orderDetails.getOnline_discount().getLabel());
                    subTotalPrice.add(orderDetails.getOnline_discount().getValue());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                if (orderDetails.getCoupon() != null && orderDetails.getCoupon().getValue() != null && !orderDetails.getCoupon().getValue().isEmpty()) {
                    subTotalDesc.add(orderDetails.getCoupon().getLabel());
                    subTotalPrice.add(orderDetails.getCoupon().getValue());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                if (orderDetails.getCollection_discount() != null && orderDetails.getCollection_discount().getValue() != null && !orderDetails.getCollection_discount().getValue().isEmpty()) {
                    subTotalDesc.add(orderDetails.getCollection_discount().getLabel());
                    subTotalPrice.add(orderDetails.getCollection_discount().getValue());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                if (orderDetails.getAdmin_fee() != null && orderDetails.getAdmin_fee().getValue() != null && !orderDetails.getAdmin_fee().getValue().isEmpty()) {
                    subTotalDesc.add(orderDetails.getAdmin_fee().getLabel());
                    subTotalPrice.add(orderDetails.getAdmin_fee().getValue());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The total is parsed as a double and rounded for display; a non-numeric value throws
            // NumberFormatException, which skips the comments, status and subtotal rows below.
            if (orderDetails.getTotal().getValue() != null && !orderDetails.getTotal().getValue().isEmpty())
                totalPrice.setText(Utility.getRoundPrice(Double.parseDouble(orderDetails.getTotal().getValue())));

            // Comments made only of whitespace count as empty and hide the instructions section.
            if (orderDetails.getComments() != null && !orderDetails.getComments().trim().isEmpty()) {
                instructions_ll.setVisibility(View.VISIBLE);
                instructions_ed.setText(orderDetails.getComments());
            } else {
                instructions_ll.setVisibility(View.GONE);
            }

            setOrderStatus(orderDetails.getStatus());
            // The collected label/price pairs are written as rows into the footer container.
            SubtotalAdapter subtotalAdapter = new SubtotalAdapter(subTotalDesc, subTotalPrice);
            subtotalAdapter.addSubTotalView(viewOrderFooterList);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void handleReOrderResponse(Responseoutcome responseoutcome) {
        // The check is case-sensitive and needs exactly "success"; any other outcome shows the
        // generic toast.
        if (responseoutcome.getOutcome().equals("success")) {
            OrderHistoryFragment.checkReOrderStatus(responseoutcome);
        } else {
            showToast("Something went wrong, please try again later");
        }
    }


    // reorder is offered only for statuses "4" and "4.1"
    private void setOrderStatus(String orderStatus) {
        // A status not listed, reaching default, leaves the reorder button's current visibility
        // unchanged.
        switch (orderStatus) {
            case "0":
            case "1":
            case "2":
            case "2.5":
            case "3":
            case "3.5":
                reOrder.setVisibility(View.GONE);
                break;
            case "4":
                reOrder.setVisibility(View.VISIBLE);
                break;
            case "4.1":
                reOrder.setVisibility(View.VISIBLE);
                break;
            case "4.5":
            case "5":
            case "6":
                reOrder.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        appInstance.backButtonClick();
    }

    @Override
    public void onClickHeaderRightAction() {
        super.onClickHeaderRightAction();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.reorderLayout:
                // Any order type other than "collection" is stored as "delivery".
                if (orderType.equalsIgnoreCase("collection"))
                    GlobalPreferences.putString("ordertype", "collection");
                else
                    GlobalPreferences.putString("ordertype", "delivery");
                // An empty cart goes straight to the store check; otherwise the user is asked
                // first, only "proceed" continues, and "no" does nothing.
                if (dbOperation.getQuantity() == 0) {
                    // The reply arrives as StoreData in onRequestSuccess, or as a STORE_DATA error
                    // in onRequestErrorForUpdateUI.
                    Apiclient.getInstance().getStoreOpeningHours(this, APIRequestEndPoint.STORE_DATA);
                } else {
                    Utility.showConfirmDialog(getActivity(), getString(R.string.reorder), getString(R.string.reorder_alert_msg), getString(R.string.no),
                            getString(R.string.proceed), true, DialogOptions.BOTH_GREEN, new Utility.DialogClick() {
                        @Override
                        public void onDialogPositiveClick() {
                            Apiclient.getInstance().getStoreOpeningHours(ViewOrderFragment.this, APIRequestEndPoint.STORE_DATA);
                        }

                        @Override
                        public void onDialogNegativeClick() {

                        }
                    });
                }

                break;
        }
    }
}
