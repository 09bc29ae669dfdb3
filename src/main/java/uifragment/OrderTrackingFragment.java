/*
 * Shows the live progress of one order: a four-step status track, the total, the payment method, a
 * countdown to the expected time, and a promotion opt-in prompt. The order arrives as JSON in the
 * fragment arguments and is drawn once by updateUI. After that, a 30-second polling timer and
 * pull-to-refresh both request GET_ORDER_STATUS, and each reply replaces orderHistoryData and
 * redraws it. A second timer ticks the countdown once a second. Both timers are started in
 * onFragmentResume and cancelled in onPause and onStop, and the screen layout is chosen from the
 * app_type preference.
 */
package uifragment;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import apiinterface.Apiclient;

import com.google.gson.Gson;
import com.squareup.picasso.Picasso;
import com.t2s.main.BaseActivity;
import com.t2s.main.R;

import database.DatabaseOperation;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Timer;
import java.util.TimerTask;

import model.GDPRUserConsentRequest;
import model.OrderHistoryData;
import model.OrderTrackingData;
import model.Responseoutcome;

import themecontroller.CustomFrameLayout;
import themecontroller.ThemeUtility;

import utilities.APIRequestEndPoint;
import utilities.AppConstants;
import utilities.GlobalPreferences;
import utilities.Utility;

/**
 * Listens for pull-to-refresh and for clicks on the view-order and live-chat controls, and takes
 * network results through the BaseFragment callbacks.
 */
public class OrderTrackingFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {

    private ImageView backdrop;
    private SwipeRefreshLayout swipeRefreshLayout;
    private TextView orderWaitingTime;
    private RelativeLayout timerCircle;
    private TextView orderAmount;
    private TextView orderPaidBy;
    private ImageView backBtn;
    private LinearLayout orderConfirmLayout;
    private LinearLayout orderCookingLayout;
    private LinearLayout orderReadyLayout;
    private LinearLayout orderCompleteLayout;

    private View orderConfirmLayoutLine;
    private ImageView orderConfirmLayoutImg;

    private LinearLayout secondLayout;
    private LinearLayout thirdLayout;
    private LinearLayout fourthLayout;

    private TextView firstStatus;
    private TextView secondStatus;
    private TextView thirdStatus;
    private TextView fourthStatus;
    /**
     * Assigned only in the CASH_AND_CARRY branch of initialiazeControls, so any other code that
     * uses it must check that same app type first.
     */
    private TextView deliveryDateTimeText;

    /**
     * Drives the 30-second status polling, kept apart from the countdown timer so each can be
     * cancelled on its own.
     */
    private Timer timerTaskTimer;
    private String mStoreName;
    View rootView;
    private CoordinatorLayout parentLayout;
    private Dialog promotionDialog;
    /**
     * Status codes are compared as exact strings, including the decimal ones such as "2.5", and
     * they are final fields set from literals so they can be used as switch labels.
     */
    private final String WAITING = "0";
    private final String CONFIRMED = "1";
    private final String ACCEPT = "2";
    private final String COOKING = "2.5";
    private final String READY = "3";
    private final String COMPLETED = "3.5";
    private final String HIDDEN = "4";
    private final String CANCEL_ORDER = "4.1";
    private final String MANGER_DELETED = "4.5";
    private final String DELETED = "5";
    private final String NOT_USED = "6";
    /**
     * Sent with every status request and passed to the payment, view-order and live-chat screens.
     */
    private String order_id;
    private TimerTask timerTask;
    private Button payByCard;
    private OrderHistoryData orderHistoryData;
    /**
     * Becomes true once a polled status differs from LOCAL_STATUS and is never reset; goBack reads
     * it to decide how to leave the screen.
     */
    private boolean IS_STATUS_CHANGED = false;
    /**
     * Holds the status the screen was opened with, used as the baseline for IS_STATUS_CHANGED.
     */
    private String LOCAL_STATUS = null;
    private String phone;
    private String bannerUrl_Str;
    private boolean IS_ORDER_PLACED;
    private String order_number = "0";
    /**
     * Countdown timer. It is replaced on each showTimer call, so the old one must be cancelled
     * first or two tasks would decrement the shared minutes and seconds.
     */
    Timer timer;

    public static OrderTrackingFragment newInstance() {
        return new OrderTrackingFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initialiazeControls runs before the view is returned, so all views and the order data
        // are set up by the time onFragmentResume starts the timers.
        rootView = inflater.inflate(R.layout.fragment_order_tracking, container, false);
        initialiazeControls();
        try {
            // A failure to build the themed back arrow only leaves the layout's default image in
            // place and does not stop the view from being created.
            backBtn.setImageDrawable(ThemeUtility.getBackArrowWhiteBitmap(appInstance));
        } catch (Exception e) {
            e.printStackTrace();
        }


        return rootView;
    }

    private void initialiazeControls() {
        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_layout);
        parentLayout = (CoordinatorLayout) rootView.findViewById(R.id.parentLayout);
        swipeRefreshLayout.setOnRefreshListener(this);
        // The first two colours of the refresh spinner come from the app colour resource and the
        // last two are the platform green.
        swipeRefreshLayout.setColorSchemeResources(R.color.base_app_color, R.color.base_app_color, android.R.color.holo_green_light, android.R.color.holo_green_light);
        // Ensures the spinner is hidden at start; only onRefresh and the polling replies drive it
        // afterwards.
        swipeRefreshLayout.setRefreshing(false);
        backdrop = (ImageView) rootView.findViewById(R.id.backdrop);
        backBtn = (ImageView) rootView.findViewById(R.id.backBtn);

        LinearLayout backLayout = (LinearLayout) rootView.findViewById(R.id.backLayout);
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        orderWaitingTime = (TextView) rootView.findViewById(R.id.orderWaitingTime);
        timerCircle = (RelativeLayout) rootView.findViewById(R.id.timerCircle);
        orderAmount = (TextView) rootView.findViewById(R.id.orderAmount);
        orderPaidBy = (TextView) rootView.findViewById(R.id.orderPaidBy);

        secondLayout = (LinearLayout) rootView.findViewById(R.id.secondLayout);
        thirdLayout = (LinearLayout) rootView.findViewById(R.id.thirdLayout);
        fourthLayout = (LinearLayout) rootView.findViewById(R.id.fourthLayout);

        orderConfirmLayout = (LinearLayout) rootView.findViewById(R.id.orderConfirmLayout);
        orderConfirmLayoutImg = (ImageView) rootView.findViewById(R.id.orderConfirmLayoutImg);

        firstStatus = (TextView) rootView.findViewById(R.id.firstStatus);
        secondStatus = (TextView) rootView.findViewById(R.id.secondStatus);
        thirdStatus = (TextView) rootView.findViewById(R.id.thirdStatus);
        fourthStatus = (TextView) rootView.findViewById(R.id.fourthStatus);
        orderConfirmLayoutLine = rootView.findViewById(R.id.orderConfirmLayoutLine);
        orderCookingLayout = (LinearLayout) rootView.findViewById(R.id.orderCookingLayout);
        orderReadyLayout = (LinearLayout) rootView.findViewById(R.id.orderReadyLayout);
        orderCompleteLayout = (LinearLayout) rootView.findViewById(R.id.orderCompleteLayout);

        payByCard = (Button) rootView.findViewById(R.id.payByCard);
        FrameLayout liveChat = (FrameLayout) rootView.findViewById(R.id.liveChat);
        CustomFrameLayout viewOrder = (CustomFrameLayout) rootView.findViewById(R.id.viewOrder);
        parentLayout = (CoordinatorLayout) rootView.findViewById(R.id.parentLayout);
        viewOrder.setOnClickListener(this);
        liveChat.setOnClickListener(this);
        payByCard.setOnClickListener(this);

        // Needs arguments holding "order_data" (an OrderHistoryData as JSON) and
        // "IS_ORDER_PLACED". Without arguments getArguments() returns null and this line throws.
        String trackingOrderData = getArguments().getString("order_data");
        IS_ORDER_PLACED = getArguments().getBoolean("IS_ORDER_PLACED");
        Gson gson = new Gson();
        orderHistoryData = gson.fromJson(trackingOrderData, OrderHistoryData.class);

        order_id = orderHistoryData.getId();
        // The store name is looked up from the order host and later handed to live chat.
        mStoreName = DatabaseOperation.getInstance().getStoreName(orderHistoryData.getHost());
        // Takes a snapshot before any polling, so later replies can be compared against the status
        // the screen opened with.
        LOCAL_STATUS = orderHistoryData.getStatus();

        // CASH_AND_CARRY hides the timer and the other backdrops and shows an expected delivery
        // date formatted as "dd MMM yyyy".
        if (GlobalPreferences.getString("app_type").equalsIgnoreCase("CASH_AND_CARRY")){
            LinearLayout foodhub_backdrop = (LinearLayout) rootView.findViewById(R.id.foodhub_backdrop);
            foodhub_backdrop.setVisibility(View.GONE);

            LinearLayout cash_and_carry_backdrop = (LinearLayout) rootView.findViewById(R.id.cash_and_carry_backdrop);
            cash_and_carry_backdrop.setVisibility(View.VISIBLE);

            rootView.findViewById(R.id.transparent_Layout).setVisibility(View.GONE);
            FrameLayout timerLayout = (FrameLayout) rootView.findViewById(R.id.timerLayout);
            timerLayout.setVisibility(View.GONE);
            FrameLayout customerBackDrop = (FrameLayout) rootView.findViewById(R.id.customer_app_backdrop);
            customerBackDrop.setVisibility(View.GONE);
            deliveryDateTimeText = (TextView) rootView.findViewById(R.id.deliveryDateTimeText);
            deliveryDateTimeText.setText(String.format(appInstance.getString(R.string.cash_and_carry_expected_delivery_text),Utility.getCustomDate(orderHistoryData.getDelivery_time(),"dd MMM yyyy")));
        }
        else if (GlobalPreferences.getString("app_type").equalsIgnoreCase("FOODHUB")){
            LinearLayout foodhub_backdrop = (LinearLayout) rootView.findViewById(R.id.foodhub_backdrop);
            foodhub_backdrop.setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.transparent_Layout).setVisibility(View.GONE);
        }else{
            TextView backDropText = (TextView) rootView.findViewById(R.id.backDropText);
            backDropText.setVisibility(View.VISIBLE);
            backdrop.setVisibility(View.VISIBLE);
            // Any other app type shows the banner from the "takeaway_banner" preference, and uses
            // the default banner when that preference is null or empty.
            bannerUrl_Str = GlobalPreferences.getString("takeaway_banner");
            if (!(bannerUrl_Str == null || bannerUrl_Str.isEmpty())) {
                // Picasso shows the default banner while the image loads and also if loading
                // fails.
                Picasso.with(BaseActivity.appInstance).load(bannerUrl_Str).placeholder(R.drawable.default_banner).error(R.drawable.default_banner).into(backdrop);
            } else {
                backdrop.setImageResource(R.drawable.default_banner);
            }
        }



        // Draws the initial state before the dialog is built. Polling replies call updateUI again
        // later.
        updateUI();

        // The opt-in dialog is built once here and reused by every PROMOTION_LOOKUP reply that
        // shows it.
        promotionDialog = Utility.getDialog(appInstance, R.layout.inflate_order_tracking_opt_in);
    }

    /**
     * Redraws everything from orderHistoryData: the step labels, then the total and status, then
     * the countdown. It is called from setup and from each GET_ORDER_STATUS reply.
     */
    private void updateUI() {
        // The step labels are chosen by order type (getSending) and include the order id.
        if (GlobalPreferences.getString("app_type").equalsIgnoreCase("CASH_AND_CARRY"))
            setCashAndCarryFoodStatusText(orderHistoryData.getSending(), orderHistoryData.getId());
        else
            setFoodStatusText(orderHistoryData.getSending(), orderHistoryData.getId());

        setValues(orderHistoryData);
        checkAndEnablePayByCard();
        order_number = orderHistoryData.getOrderNumber();
        // Restarts the countdown from a freshly computed difference, so a polled change of
        // delivery or wait time shows at once.
        displayTimerView(orderHistoryData.getStatus(), getDeliverTimeDiff(orderHistoryData));

    }

    /**
     * After a new order or a status change, a new OrderHistoryFragment becomes the root instead of
     * popping back to the previous entry. A failed pop also falls back to that route.
     */
    private void goBack() {
        if (IS_ORDER_PLACED || IS_STATUS_CHANGED) {
            BaseActivity.appInstance.addFragmentAsRoot(OrderHistoryFragment.newInstance());
        } else {
            try {
                getFragmentManager().popBackStack();
            } catch (Exception e) {
                BaseActivity.appInstance.addFragmentAsRoot(OrderHistoryFragment.newInstance());
                e.printStackTrace();
            }
        }
    }


    /*********************
     * Helper Methods
     ********************/

    private void setValues(OrderHistoryData orderHistoryData) {
        // Any exception here, such as a null status or payment string, stops the rest of this
        // method, but the exception is only printed.
        try {
            // The total string is shown as it arrives, after a "Total" label and the currency
            // sign.
            orderAmount.setText("Total " + getString(R.string.pound) + orderHistoryData.getTotal());
            setOrderStatus(orderHistoryData.getStatus());
            setPaymentStatus(orderHistoryData.getPayment());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each case colours the track steps up to the current one green and the rest white. Statuses
     * not listed leave the views unchanged, and a null status throws NullPointerException in the
     * switch.
     */
    private void setOrderStatus(String orderStatus) {
        switch (orderStatus) {
            // WAITING has no break, so after making all four steps visible it also runs the
            // CONFIRMED colouring.
            case WAITING:
                orderConfirmLayoutLine.setVisibility(View.VISIBLE);
                secondLayout.setVisibility(View.VISIBLE);
                thirdLayout.setVisibility(View.VISIBLE);
                fourthLayout.setVisibility(View.VISIBLE);
            case CONFIRMED:
                orderConfirmLayout.setBackground(getActivity().getDrawable(R.drawable.round_green_btn_stroke)); // Green
                orderCookingLayout.setBackground(getActivity().getDrawable(R.drawable.round_white_btn)); // White
                orderReadyLayout.setBackground(getActivity().getDrawable(R.drawable.round_white_btn));
                orderCompleteLayout.setBackground(getActivity().getDrawable(R.drawable.round_white_btn));
                break;
            case ACCEPT:
            case COOKING:
                orderConfirmLayout.setBackground(getActivity().getDrawable(R.drawable.round_green_btn_stroke)); // Green
                orderCookingLayout.setBackground(getActivity().getDrawable(R.drawable.round_green_btn_stroke)); // green
                orderReadyLayout.setBackground(getActivity().getDrawable(R.drawable.round_white_btn));
                orderCompleteLayout.setBackground(getActivity().getDrawable(R.drawable.round_white_btn));
                break;
            case READY:
                orderConfirmLayout.setBackground(getActivity().getDrawable(R.drawable.round_green_btn_stroke)); // Green
                orderCookingLayout.setBackground(getActivity().getDrawable(R.drawable.round_green_btn_stroke));
                orderReadyLayout.setBackground(getActivity().getDrawable(R.drawable.round_green_btn_stroke));
                orderCompleteLayout.setBackground(getActivity().getDrawable(R.drawable.round_white_btn));
                break;
            // At COMPLETED or HIDDEN all four steps are green and the timer circle is hidden; the
            // cash-and-carry date text is hidden too, and only for that app type because only it
            // assigns the view.
            case COMPLETED:
            case HIDDEN:
                orderConfirmLayout.setBackground(getActivity().getDrawable(R.drawable.round_green_btn_stroke)); // Green
                orderCookingLayout.setBackground(getActivity().getDrawable(R.drawable.round_green_btn_stroke)); // Green
                orderReadyLayout.setBackground(getActivity().getDrawable(R.drawable.round_green_btn_stroke));
                orderCompleteLayout.setBackground(getActivity().getDrawable(R.drawable.round_green_btn_stroke));
                timerCircle.setVisibility(View.INVISIBLE);
                if (GlobalPreferences.getString("app_type").equalsIgnoreCase("CASH_AND_CARRY"))
                    deliveryDateTimeText.setVisibility(View.INVISIBLE);
                break;
            // Cancelled and deleted states turn the first step red with a cross and collapse the
            // other three steps and the connecting line.
            case CANCEL_ORDER:
            case MANGER_DELETED:
            case DELETED:
            case NOT_USED:
                orderConfirmLayout.setBackground(getActivity().getDrawable(R.drawable.round_red_btn));
                orderConfirmLayoutImg.setImageDrawable(ContextCompat.getDrawable(BaseActivity.appInstance, R.drawable.icon_wrong)); // x image
                // The phone number for the cancel message comes from the store database for the
                // FOODHUB app name, and otherwise from the "store_phone" preference.
                if (AppConstants.getAppName().equalsIgnoreCase("FOODHUB")) {
                    phone = dbOperation.getStorePhoneName(orderHistoryData.getHost());
                } else
                    phone = GlobalPreferences.getString("store_phone");
                String msg = String.format(getString(R.string.cancel_order_text), phone);

                // A non-empty reason from the server replaces the default message. A null reason
                // would throw here.
                if (!orderHistoryData.getCancel_reason_message().isEmpty())
                    msg = orderHistoryData.getCancel_reason_message();
                firstStatus.setText(msg);
                // LinkMovementMethod makes any links in the message clickable.
                firstStatus.setMovementMethod(LinkMovementMethod.getInstance());
                orderConfirmLayoutLine.setVisibility(View.GONE);
                secondLayout.setVisibility(View.GONE);
                thirdLayout.setVisibility(View.GONE);
                fourthLayout.setVisibility(View.GONE);
                timerCircle.setVisibility(View.INVISIBLE);
                break;
        }
    }

    /**
     * Turns the payment code into a label: "1" and "3" both show card. An unknown code leaves the
     * previous text, which checkAndEnablePayByCard then reads.
     */
    private void setPaymentStatus(String paymentStatus) {
        switch (paymentStatus) {
            case "0":
                orderPaidBy.setText(getActivity().getString(R.string.cash));
                break;
            case "1":
                orderPaidBy.setText(getActivity().getString(R.string.card));
                break;
            case "2":
                orderPaidBy.setText(getActivity().getString(R.string.pending));
                break;
            case "3":
                orderPaidBy.setText(getActivity().getString(R.string.card));
                break;
            case "4":
                orderPaidBy.setText(getActivity().getString(R.string.cancelled));
                break;
            case "5":
                orderPaidBy.setText(getActivity().getString(R.string.not_used));
                break;
            case "6":
                orderPaidBy.setText(getActivity().getString(R.string.sodexo));
                break;
        }
    }


    private void setFoodStatusText(String type, String order_id) {

        // Only "collection", in any case, gets the collection labels; every other order type gets
        // the delivery labels.
        if (type.equalsIgnoreCase("collection")) {
            setStatusText(firstStatus, getString(R.string.collection_first_status));
            setStatusText(secondStatus, getString(R.string.collection_second_status));
            setStatusText(thirdStatus, getString(R.string.collection_third_status));
            setStatusText(fourthStatus, String.format(getString(R.string.fourth_status), order_id));
        } else {
            setStatusText(firstStatus, getString(R.string.delivery_first_status));
            setStatusText(secondStatus, getString(R.string.delivery_second_status));
            setStatusText(thirdStatus, getString(R.string.delivery_third_status));
            setStatusText(fourthStatus, String.format(getString(R.string.fourth_status), order_id));
        }
    }

    private void setCashAndCarryFoodStatusText(String type, String order_id) {

        // An order type of "to" is shown as "delivery". The converted word is put into the first
        // status and also picks the third status text.
        if (type.equalsIgnoreCase("to"))
            type = "delivery";

        setStatusText(firstStatus, String.format(getString(R.string.cash_and_carry_first_status), (type)));
        setStatusText(secondStatus, getString(R.string.cash_and_carry_second_status));
        String typeText;
        if (type.equalsIgnoreCase("collection"))
            typeText = getString(R.string.cash_and_carry_collection_third_status);
        else
            typeText = getString(R.string.cash_and_carry_delivery_third_status);

        setStatusText(thirdStatus, typeText);
        setStatusText(fourthStatus, String.format(getString(R.string.fourth_status), order_id));
    }


    private void setStatusText(TextView textView, String status) {
        textView.setText(status);
    }


    private void checkAndEnablePayByCard() {
        try {
            if (orderPaidBy.getText().toString().equalsIgnoreCase(getString(R.string.card))) {
                payByCard.setVisibility(View.GONE);
            } else {
                if (GlobalPreferences.getString("merchant_id").isEmpty())
                    payByCard.setVisibility(View.GONE);
                else
                    payByCard.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Terminal statuses (completed, hidden, cancelled, deleted, unused) show zero. Any other
     * status restarts the countdown unless the difference is already zero or less.
     */
    private void displayTimerView(String status, int diff) {
        if (status.equalsIgnoreCase(COMPLETED) || status.equalsIgnoreCase(HIDDEN) || status.equalsIgnoreCase(CANCEL_ORDER) || status.equalsIgnoreCase(MANGER_DELETED) || status.equalsIgnoreCase(DELETED) || status.equalsIgnoreCase(NOT_USED)) {
            showZeroTime();
        } else {
            // Stops the previous countdown before a new one begins, since showTimer always creates
            // a new Timer.
            cancelTimer(timer);
            if (!checkAndShowZeroTime(diff)) {
                showTimer(diff);
            }
        }
    }

    /**
     * Returns true, after showing zero, when no time is left. For example, diff -40 shows "0
     * Minutes" and returns true, while diff 1 returns false.
     */
    private boolean checkAndShowZeroTime(int diff) {
        if (diff <= 0) {
            showZeroTime();
            return true;
        } else
            return false;
    }


    private void showZeroTime() {
        // Also stops the countdown. When the countdown itself runs out, it calls this from inside
        // its own task.
        orderWaitingTime.setText("0 \nMinutes");
        cancelTimer(timer);
    }

    int minutes;
    int seconds;

    /**
     * Splits the seconds into the fields the task counts down. For example, diff 125 gives 2
     * minutes and 5 seconds, and the first tick, at delay 0, shows "02:04".
     */
    private void showTimer(int diff) {
        timer = new Timer();
        minutes = diff / 60;
        seconds = diff % 60;
        final NumberFormat formatter = new DecimalFormat("00");

        // Runs every 1000 ms on the Timer thread. Each tick posts to the UI thread because views
        // can only be changed there.
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                BaseActivity.appInstance.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        // When seconds reaches zero it borrows a minute. From 02:00 the next tick
                        // shows "01:59", and from 00:00 minutes becomes -1 and zero is shown.
                        if (seconds <= 0) {
                            seconds = 59;
                            minutes = minutes - 1;
                            if (minutes < 0) {
                                showZeroTime();
                            } else
                                orderWaitingTime.setText(formatter.format(minutes) + ":" + formatter.format(seconds) + "\nMinutes");
                        } else {
                            seconds = seconds - 1;
                            orderWaitingTime.setText(formatter.format(minutes) + ":" + formatter.format(seconds) + "\nMinutes");
                        }
                    }
                });
            }
        }, 0, 1000);

    }

    /**
     * Accepts null so callers need no check. A cancelled java.util.Timer cannot be scheduled
     * again, which is why both timers are created anew on each start.
     */
    private void cancelTimer(Timer timerToCancel) {
        if (timerToCancel != null) {
            try {
                timerToCancel.cancel();
                timerToCancel.purge();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


/*******************************
 * Callbacks
 ********************************/

    @Override
    public void onRequestSuccess(Object response, APIRequestEndPoint apiRequestEndPoint) {
        super.onRequestSuccess(response, apiRequestEndPoint);
        try {
            Utility.hideProgress();
            // A payment URL reply opens the card payment screen with the order id and the returned
            // URL.
            if (apiRequestEndPoint == APIRequestEndPoint.GET_PAYMENT_URL) {
                Responseoutcome data = (Responseoutcome) response;
                CardPaymentFragment cardPaymentFragment = CardPaymentFragment.newInstance();
                Bundle args = new Bundle();
                args.putString("resource_id", order_id);
                args.putString("paymentUrl", data.getUrl());
                cardPaymentFragment.setArguments(args);
                appInstance.addFragmentOnTop(cardPaymentFragment);

            } else if (apiRequestEndPoint == APIRequestEndPoint.GET_ORDER_STATUS && isAdded()) {
                OrderTrackingData data = (OrderTrackingData) response;
                // Stops the pull-to-refresh spinner, since the same reply serves both polling and
                // manual refresh.
                if (swipeRefreshLayout.isRefreshing())
                    swipeRefreshLayout.setRefreshing(false);
                orderHistoryData = data.getOrderHistoryData();
                updateUI();
                // Compares with the opening status, so a status that changes and later changes
                // back still leaves IS_STATUS_CHANGED true.
                if (!orderHistoryData.getStatus().equalsIgnoreCase(LOCAL_STATUS))
                    IS_STATUS_CHANGED = true;

            } else if (apiRequestEndPoint == APIRequestEndPoint.PROMOTION_LOOKUP) {
                // The dialog is shown only when the lookup returns false.
                boolean response_bool = (Boolean) response;
                if (!response_bool) {
                    showPromotionDialog();
                }
            }
        } catch (Exception e) {
            // Any failure while handling a reply stops both the countdown and the polling.
            cancelTimer(timer);
            cancelTimer(timerTaskTimer);
            e.printStackTrace();
        }
    }

    /**
     * The CUSTOMER app type skips saving the host; all others store it in "TRACKING_HOST" before
     * the order details are opened.
     */
    private void setHost() {
        if (!GlobalPreferences.getString("app_type").equalsIgnoreCase("CUSTOMER"))
            GlobalPreferences.putString("TRACKING_HOST", orderHistoryData.getHost());
    }

    /**
     * Shows the reused dialog full-screen at the bottom. It can be dismissed by touching outside,
     * by the top area or by cancel, and only the allow button sends a request.
     */
    private void showPromotionDialog() {
        promotionDialog.setCancelable(true);
        promotionDialog.setCanceledOnTouchOutside(true);

        Window window = promotionDialog.getWindow();
        if (window != null) {
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            window.setGravity(Gravity.BOTTOM);
        }
        promotionDialog.show();

        TextView textView = (TextView) promotionDialog.findViewById(R.id.allow_marketing_text);
        // The CASH_AND_CARRY app type gets its own wording; the others get the general text with
        // the app name filled in.
        if (GlobalPreferences.getString("app_type").equalsIgnoreCase("CASH_AND_CARRY"))
            textView.setText(appInstance.getString(R.string.allow_marketing_text_cash_and_carry));
        else
            textView.setText(String.format(appInstance.getString(R.string.allow_marketing_text), appInstance.getString(R.string.app_name)));

        TextView allowOptIn = (TextView) promotionDialog.findViewById(R.id.allowOptIn);
        TextView cancelOptIn = (TextView) promotionDialog.findViewById(R.id.cancelOptIn);
        LinearLayout topLayout = (LinearLayout) promotionDialog.findViewById(R.id.topLayout);
        topLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                promotionDialog.dismiss();
            }
        });

        // Read when the dialog is shown and captured for the click handler, so preference changes
        // after that are not used.
        final String customerId = GlobalPreferences.getString("customer_id");
        final String storeId = GlobalPreferences.getString("TRACKING_STORE_ID");
        final int productId = Utility.getProductId();
        allowOptIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sends an "OPT-IN" consent for the promotion policy, serialised to JSON with
                // Gson, for this customer, tracking store and product.
                GDPRUserConsentRequest userConsentRequest = new GDPRUserConsentRequest(customerId, storeId, "OPT-IN", productId, AppConstants.GDPR_POLICY_ID_PROMOTION);
                Apiclient.getInstance().optInOptOutSubscriptions(OrderTrackingFragment.this, false, APIRequestEndPoint.OPT_IN_SUBSCRIPTION, new Gson().toJson(userConsentRequest));
                promotionDialog.dismiss();
            }
        });

        cancelOptIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                promotionDialog.dismiss();
            }
        });
    }

    /**
     * Returns the seconds left until the order is due. A negative value means the time has passed,
     * and displayTimerView then shows zero.
     */
    private int getDeliverTimeDiff(OrderHistoryData orderHistoryData) {
        int diff;
        // When the server sends the all-zero timestamp, the due time is rebuilt from the separate
        // year, month, day and time fields, and the wait is added to it.
        if (orderHistoryData.getDelivery_time().equalsIgnoreCase("0000-00-00 00:00:00")) {
            String delivery_time = orderHistoryData.getYear() + "-" + orderHistoryData.getMonth() + "-" + orderHistoryData.getDay()
                    + " " + orderHistoryData.getTime();
            String wait = orderHistoryData.getWait();

            int waitDiff = 0;
            // A wait such as "25:30" gives 25*60+30 = 1530 seconds, and a plain "20" gives 1200. A
            // value that is not numeric makes parseInt throw.
            if (wait.contains(":")) {
                String waitTimes[] = wait.split(":");
                String minutes = waitTimes[0];
                String seconds = waitTimes[1];

                waitDiff = (Integer.parseInt(minutes) * 60) + Integer.parseInt(seconds);
            } else {
                waitDiff = Integer.parseInt(orderHistoryData.getWait()) * 60;
            }

            // The /1000 turns the difference into whole seconds before the wait is added.
            diff = (int) ((Utility.getDeliveryTimeDiff(delivery_time) - Utility.localTimeInGMT()) / 1000 + waitDiff);
        } else
            diff = (int) ((Utility.getDeliveryTimeDiff(orderHistoryData.getDelivery_time()) - Utility.localTimeInGMT()) / 1000);
        return diff;
    }

    @Override
    public void onRequestErrorForUpdateUI(APIRequestEndPoint apiRequestEndPoint, String message) {
        // Stops the spinner on failure, so a failed pull-to-refresh does not keep it spinning.
        if (swipeRefreshLayout.isRefreshing())
            swipeRefreshLayout.setRefreshing(false);

    }

    @Override
    public void onRefresh() {
        // A manual refresh sends the same request as the polling task, and the reply is handled in
        // onRequestSuccess.
        Apiclient.getInstance().getOrderStatus(order_id, this, false, APIRequestEndPoint.GET_ORDER_STATUS);
    }


    @Override
    public void onFragmentResume() {
        try {
            // Restarts the countdown from the current time, so the time spent away from the screen
            // counts against it.
            displayTimerView(orderHistoryData.getStatus(), getDeliverTimeDiff(orderHistoryData));

            // A new polling Timer is made on each resume because onPause cancels the old one. The
            // first poll comes 30 seconds after resume and then every 30 seconds.
            timerTaskTimer = new Timer();
            timerTask = new getOrderStatus();
            timerTaskTimer.scheduleAtFixedRate(timerTask, 30000, 30000);

            // Asks for the promotion lookup only when the dialog is not already showing, so
            // resuming under an open dialog does not stack a second one.
            if (promotionDialog != null && !promotionDialog.isShowing()) {
                Apiclient.getInstance().getPromotionLookup(this, APIRequestEndPoint.PROMOTION_LOOKUP);
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        goBack();
    }

    /**
     * Polling task run on timerTaskTimer's background thread; the isAdded check skips requests
     * once the fragment is detached.
     */
    private class getOrderStatus extends TimerTask {
        @Override
        public void run() {
            if (isAdded()) {
                Apiclient.getInstance().getOrderStatus(order_id, OrderTrackingFragment.this, false, APIRequestEndPoint.GET_ORDER_STATUS);
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.viewOrder:
                ViewOrderFragment viewOrderFragment = ViewOrderFragment.newInstance();
                Bundle bundle = new Bundle();
                bundle.putString("id", order_id);
                viewOrderFragment.setArguments(bundle);
                // Saves the host before the details screen is opened.
                setHost();
                appInstance.addFragmentOnTop(viewOrderFragment);
                break;
            case R.id.liveChat:
                // The live chat reads the store name and order id from these preferences, so they
                // are written before the chat starts.
                GlobalPreferences.putString("ORDER_TRACKING_STORE_NAME", mStoreName);
                GlobalPreferences.putString("live_chat_order_id", order_id);
                Utility.startLiveChat();
                break;
        }
    }

    @Override
    public void onPause() {
        // Both timers stop whenever the screen is paused, and onFragmentResume starts them again.
        cancelTimer(timer);
        cancelTimer(timerTaskTimer);
        super.onPause();
    }

    public void onStop() {
        cancelTimer(timer);
        cancelTimer(timerTaskTimer);
        super.onStop();
    }

    // A status that arrives after onStop starts the countdown again: it ends with the screen
    @Override
    public void onDestroy() {
        cancelTimer(timer);
        super.onDestroy();
    }

    private void callToTakeAway() {
        if (getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY)) {
            Intent callIntent = new Intent(Intent.ACTION_CALL);
            callIntent.setData(Uri.parse("tel:" + phone));
            startActivity(callIntent);
        } else {
            showToast("Could not make call from your device");
        }
    }
}
