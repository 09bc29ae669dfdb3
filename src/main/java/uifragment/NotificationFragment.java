/*
 * Shows a paged list of push notifications that supports swipe-to-delete and pull-to-refresh.
 * onCreateView wires up the views, attaches a scroll listener that asks for the next page as the
 * list nears its end, and loads page one through getFirstPageResult. Results come back through
 * onRequestSuccess or onRequestErrorForUpdateUI. List results are appended to
 * notificationData_full, and the next page number is parsed from next_page_url, with "0" meaning
 * no further pages. The scroll listener, refresh and response handlers all share page, isLoading
 * and notificationData_full, and isLoading stops the scroll listener from starting another page
 * request until a response or error clears it.
 */
package uifragment;

import adapter.Notificationadapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import apiinterface.Apiclient;

import swipemenulistview.SwipeMenu;
import swipemenulistview.SwipeMenuCreator;
import swipemenulistview.SwipeMenuItem;
import swipemenulistview.SwipeMenuListView;
import com.t2s.main.R;

import java.util.ArrayList;

import model.PushNotificationModel;
import model.Pushnotificationresponse;
import model.Responseoutcome;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import utilities.APINonFatalExceptionHandler;
import utilities.APIRequestEndPoint;
import utilities.AppConstants;
import utilities.CustomSwipeToRefresh;
import utilities.GlobalPreferences;
import utilities.Utility;

public class NotificationFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener{

    private SwipeMenuListView lv_push;
    private Notificationadapter a_notificationAdapter;
    /**
     * Holds every page loaded since the last reset. The adapter is built on this same list, and
     * swipe-delete positions index straight into it.
     */
    private ArrayList<PushNotificationModel> notificationData_full;
    private CoordinatorLayout coordinator_noti;
    private TextView loadingTxt, noNotificationText;
    private LinearLayout loadingLayout;
    private CustomSwipeToRefresh swipeRefreshLayout;
    /**
     * page holds the next page number to request, as a string: "1" at start or after a reset, and
     * "0" once the server reports no next page. total is the server's total count and is used only
     * in the loading text.
     */
    private String total, page="1";
    /**
     * Set by the scroll listener when it sends a page request, and cleared in
     * updateRefreshLoadingStatus on both success and error.
     */
    private Boolean isLoading;

    public static NotificationFragment newInstance() {
        return new NotificationFragment();
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_notification, container, false);
        setupUI(view);
        initialize(view);
        appInstance.setToolbarTitle(getString(R.string.notification));
        // Created before the scroll listener and the first request, because both read it and
        // getFirstPageResult clears it.
        notificationData_full = new ArrayList<PushNotificationModel>();

        //-------------------------------------------------- scroll loadmore listener --------------------------------------------------//

        lv_push.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                if(lv_push.getAdapter() == null){
                    //nothing in adapter so no call of this method
                    return;
                }
                if(lv_push.getAdapter().getCount() == 0){
                    //list is empty so do nothing
                    return;
                }
                // Example: firstVisibleItem 10 and visibleItemCount 5 give lastVisible 15; with
                // totalItemCount 16 the check 15 >= 15 passes, so loading starts one row before
                // the true end.
                int lastVisible = (firstVisibleItem + visibleItemCount);
                if(lastVisible >=  totalItemCount - 1 && !isLoading){
                    if(!page.equalsIgnoreCase("0")){
                        //means next page is found
                        if(Utility.isNetworkconn(getActivity())){
                            isLoading = true;
                            // The footer loader appears only once the visible end passes row 13;
                            // before that the next page is fetched without it. With 10 loaded out
                            // of 42 the text reads "Loading 10/42 Notification".
                            if(lastVisible > 13){
                                loadingLayout.setVisibility(View.VISIBLE);
                                loadingTxt.setText("Loading "+  notificationData_full.size() +"/"+ total + " Notification");
                            }
                            getNotificationList(page);
                        }
                    }
                }
            }
        });

        //----------------------------------------------- end ------------------------------------------------------------------------------//


        // Swipe Gesture definition
        SwipeMenuCreator creator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {

                // Each row gets a single delete action, 90dp wide, converted to pixels through
                // dp2px so it keeps the same size on every screen density.
                SwipeMenuItem deleteItem = new SwipeMenuItem(
                        getActivity());
                deleteItem.setBackground(new ColorDrawable(Color.rgb(249,
                        63, 37)));
                deleteItem.setWidth(dp2px(90));
                deleteItem.setTitleColor(Color.parseColor("#FFFFFF"));
                deleteItem.setTitleSize(18);
                deleteItem.setTitle("Delete");
                menu.addMenuItem(deleteItem);
            }
        };
        lv_push.setMenuCreator(creator);

        lv_push.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {

                // Index 0 is the only menu item, the Delete action. The row is removed locally and
                // the adapter refreshed before the server call, so the list changes at once. If
                // the server call fails, the error handler reloads from page one to bring back the
                // server's list.
                if(index == 0){
                    String id = notificationData_full.get(position).getPushNotificationId();
                    notificationData_full.remove(position);
                    a_notificationAdapter.notifyDataSetChanged();
                    deleteNotification(id);
                }
                return false;
            }
        });


        getFirstPageResult();

        return view;
    }

    private void getNotificationList(String pageNo){
       // The fragment passes itself as the callback, so the result arrives in onRequestSuccess or
       // onRequestErrorForUpdateUI tagged with this endpoint.
       Apiclient.getInstance().getNotificationList(pageNo, coordinator_noti, this,  APIRequestEndPoint.GET_NOTIFICATION_LIST);
    }

    private void deleteNotification(String pushNotificationId){
        Apiclient.getInstance().deleteNotification(pushNotificationId, GlobalPreferences.getString("takeawayhost"), coordinator_noti, this,  APIRequestEndPoint.DELETE_NOTIFICATION);
    }

    @Override
    public void onRequestSuccess(Object result, APIRequestEndPoint api) {
        super.onRequestSuccess(result, api);
        try {
            updateRefreshLoadingStatus();

            if (api == APIRequestEndPoint.GET_NOTIFICATION_LIST) {
                handleNotificationResponse((Pushnotificationresponse) result);
            } else if (api == APIRequestEndPoint.DELETE_NOTIFICATION) {
                showSnackBar(coordinator_noti, "Notification deleted successfully.");
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onRequestErrorForUpdateUI(APIRequestEndPoint api, String errorMessage) {
        super.onRequestErrorForUpdateUI(api, errorMessage);
        updateRefreshLoadingStatus();
        // A failed delete leaves the local list out of step with the server, so the list is
        // reloaded from page one.
        if (api == APIRequestEndPoint.DELETE_NOTIFICATION) {
            //deletion failed, so get the list again
            getFirstPageResult();
        } else if (api == APIRequestEndPoint.GET_NOTIFICATION_LIST) {
            // When the list call fails with an invalid-token message, the device push id is
            // registered again. On success the registration flag is stored as true and the list
            // reloads from page one. Otherwise the flag is stored as false, and the failed
            // response is logged as a non-fatal or a snackbar is shown.
            if(errorMessage.contains("token is invalid")){
                // hostName is null when the stored app_type matches the compared constant, and
                // otherwise holds the stored takeawayhost value.
                final String hostName = GlobalPreferences.getString("app_type").equalsIgnoreCase("FOODHUB") ? null : GlobalPreferences.getString("takeawayhost");
                Apiclient.getInstance().mServiceInterfaceWithPreferenceStore.sendPushid(GlobalPreferences.getString("deviceid"), "ANDROID", AppConstants.getAppName(), Utility.getDeviceName(), hostName).enqueue(new Callback<Responseoutcome>() {
                    @Override
                    public void onResponse(Call<Responseoutcome> call, Response<Responseoutcome> response) {
                        if(response.isSuccessful()){
                            GlobalPreferences.putBoolean("IS_DEVICE_REGISTERED_FOR_NOTIFICATION", true);
                            getFirstPageResult();
                        }else{
                            GlobalPreferences.putBoolean("IS_DEVICE_REGISTERED_FOR_NOTIFICATION", false);
                            APINonFatalExceptionHandler.getInStance().logNonFatalInCrashlytics(response);
                        }
                    }

                    @Override
                    public void onFailure(Call<Responseoutcome> call, Throwable t) {
                        GlobalPreferences.putBoolean("IS_DEVICE_REGISTERED_FOR_NOTIFICATION", false);
                        showSnackBar(coordinator_noti, "");
                    }
                });
            }else {
                showSnackBar(coordinator_noti, errorMessage);
            }
        }

    }

    /**
     * Shared by the success and error paths, so any finished request hides both progress
     * indicators and lets paging resume.
     */
    private void updateRefreshLoadingStatus() {
        loadingLayout.setVisibility(View.GONE);
        swipeRefreshLayout.setRefreshing(false);
        isLoading = false;
    }

    private void initialize(View view) {
        lv_push = (SwipeMenuListView) view.findViewById(R.id.notification_list);
        coordinator_noti =  view.findViewById(R.id.coordinator_notification);
        loadingTxt =  view.findViewById(R.id.loadingTxt);
        loadingLayout =  view.findViewById(R.id.loadingLayout);
        swipeRefreshLayout = (CustomSwipeToRefresh) view.findViewById(R.id.swipe_refresh_layout);

        // Hidden at start; only the scroll listener makes it visible.
        loadingLayout.setVisibility(View.GONE);
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColorSchemeResources(R.color.colorPrimaryDark,
                R.color.colorPrimary,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        swipeRefreshLayout.setRefreshing(false);

        noNotificationText = (TextView) view.findViewById(R.id.no_notification_view);

        // The host's back layout is hidden when the app name matches this constant.
        if (AppConstants.getAppName().equalsIgnoreCase("FOODHUB")) {
            appInstance.backLayout.setVisibility(View.GONE);
        }

    }

    /**
     * Example: at density 2.0, dp2px(90) gives 180 pixels; the int cast drops any fraction.
     */
    private int dp2px(int dp) {
        return (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, dp,
                getResources().getDisplayMetrics());
    }

    @Override
    public void onBackPressed() {
        appInstance.backButtonClick();
    }

    @Override
    public void onRefresh() {
        // The spinner is stopped at once; updateRefreshLoadingStatus also stops it when the reply
        // arrives.
        if (swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(false);
        }
        getFirstPageResult();
    }

    /**
     * Clears the loaded rows and resets page before the request, so the response handler appends
     * to an empty list instead of duplicating rows already shown.
     */
    private void getFirstPageResult(){
        notificationData_full.clear();
        page = "1";
        getNotificationList(page);
    }

    private void handleNotificationResponse(Pushnotificationresponse notificationdata) {

        total = notificationdata.getTotal();
        String nextPageUrl = notificationdata.getNext_page_url();

        // The next page number is the text after the last '=', so "...?page=3" gives "3". A null
        // or empty URL sets "0", which the scroll listener treats as the end of the list.
        if(nextPageUrl != null && !nextPageUrl.isEmpty()){
            //means next page is found
            page = nextPageUrl.substring(nextPageUrl.lastIndexOf("=") + 1);
        }else{
            //means next page not found
            page = "0";
        }
        // Appends rather than replaces; resetting is left to getFirstPageResult.
        notificationData_full.addAll(notificationdata.getNotifications());

        // Both branches create or repopulate the adapter in the same way. They differ only in
        // whether the empty-text view shows and in the context passed on first creation.
        // Repopulating even when the list is empty keeps the view in step after a refresh has
        // cleared it.
        if (notificationData_full.size() > 0) {
            noNotificationText.setVisibility(View.GONE);
            try {
                if (lv_push.getAdapter() == null) {
                    a_notificationAdapter = new Notificationadapter(appInstance, notificationData_full);
                    lv_push.setAdapter(a_notificationAdapter);
                    a_notificationAdapter.notifyDataSetChanged();
                } else {
                    a_notificationAdapter.repopulateData(notificationData_full);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            try {
                noNotificationText.setVisibility(View.VISIBLE);
                if (lv_push.getAdapter() == null) {
                    a_notificationAdapter = new Notificationadapter(getActivity(), notificationData_full);
                    lv_push.setAdapter(a_notificationAdapter);
                    a_notificationAdapter.notifyDataSetChanged();
                } else {
                    a_notificationAdapter.repopulateData(notificationData_full);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onFragmentResume() {
        // Restores the toolbar title whenever the host resumes this fragment. getString throws if
        // the fragment is not attached, and that exception is printed and ignored.
        super.onResume();
        try {
            appInstance.setToolbarTitle(getString(R.string.notification));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }
}
