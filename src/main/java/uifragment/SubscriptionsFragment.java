/*
 * Shows the signed-in customer's per-store subscription consents in a list and sends opt-in or
 * opt-out consent changes for single stores. Each resume fetches the list when the network is up,
 * and a successful GET_SUBSCRIPTIONS reply refills the list and notifies the adapter.
 * optInOptOutSubcription posts a JSON consent request tied to the promotion policy in
 * BaseActivity.mGdprPolicyData. Its replies come back through the callback overloads that carry
 * the row's progress bar. A failed change hides that bar, shows an error and fetches the list
 * again so the rows match the server.
 */
package uifragment;

import adapter.SubscriptionsListAdapter;

import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import apiinterface.Apiclient;

import com.google.gson.Gson;
import com.t2s.main.BaseActivity;
import com.t2s.main.R;

import java.util.ArrayList;

import model.GDPRSubscriptionData;
import model.GDPRSubscriptionsStoreDetails;
import model.GDPRUserConsentRequest;

import utilities.APIRequestEndPoint;
import utilities.AppConstants;
import utilities.DividerItemDecorator;
import utilities.GlobalPreferences;
import utilities.Utility;

public class SubscriptionsFragment extends BaseFragment {
    /**
     * Built once in initialize and handed to the adapter; replies only clear and refill this same
     * instance and then call notifyDataSetChanged.
     */
    private ArrayList<GDPRSubscriptionsStoreDetails> subscriptionsStoreDetails;
    private ArrayList<GDPRSubscriptionsStoreDetails> mSubscriptionsStoreDetails = new ArrayList<>();
    private ArrayList<Integer> optInStores = new ArrayList<>();
    private ArrayList<Integer> optOutStores = new ArrayList<>();
    RecyclerView subscriptionsList;
    private SubscriptionsListAdapter subscriptionsListAdapter;

    public static SubscriptionsFragment newInstance() {
        return new SubscriptionsFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_subscriptions, container, false);
        initialize(rootView);
        return rootView;
    }

    private void initialize(View view) {
        parentLayout = (CoordinatorLayout) view.findViewById(R.id.parentLayout);
        subscriptionsList = (RecyclerView) view.findViewById(R.id.subscriptionsList);
        subscriptionsStoreDetails = new ArrayList<>();
        subscriptionsListAdapter = new SubscriptionsListAdapter(subscriptionsStoreDetails, this);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(appInstance);
        mLayoutManager.setAutoMeasureEnabled(true);
        subscriptionsList.setLayoutManager(mLayoutManager);
        DividerItemDecorator dividerItemDecoration = new DividerItemDecorator(ContextCompat.getDrawable(appInstance,
                R.drawable.divider));
        subscriptionsList.addItemDecoration(dividerItemDecoration);
        subscriptionsList.setAdapter(subscriptionsListAdapter);
        subscriptionsList.setNestedScrollingEnabled(false);
    }

    /**
     * Shows the given progress bar, which stays visible until a three-argument callback for
     * OPT_IN_SUBSCRIPTION hides it.
     */
    public void optInOptOutSubcription(boolean isOptIn, int storeId, ProgressBar progressBar) {
        progressBar.setVisibility(View.VISIBLE);
        String customerId = GlobalPreferences.getString("customer_id");
        int productId = Utility.getProductId();
        // policy key 3 holds the subscriptions consent policy
        if (BaseActivity.mGdprPolicyData.containsKey(AppConstants.GDPR_POLICY_ID_PROMOTION)) {
            // The request carries this policy id together with the customer, store and product
            // ids.
            int subscriptionPolicyId = BaseActivity.mGdprPolicyData.get(AppConstants.GDPR_POLICY_ID_PROMOTION).getId();
            GDPRUserConsentRequest gdprOptInRequest;
            // Only the status string differs between the two requests: "OPT-IN" when isOptIn is
            // true, otherwise "OPT-OUT".
            if (isOptIn) {
                gdprOptInRequest = new GDPRUserConsentRequest(customerId, String.valueOf(storeId), "OPT-IN",
                        productId, subscriptionPolicyId);
            } else {
                gdprOptInRequest = new GDPRUserConsentRequest(customerId, String.valueOf(storeId), "OPT-OUT",
                        productId, subscriptionPolicyId);
            }
            Gson gson = new Gson();
            String request = gson.toJson(gdprOptInRequest);
            // Sends the consent as JSON and passes the same progress bar along, so the reply
            // handler can hide it.
            Apiclient.getInstance().optInOptOutSubscriptions(this, progressBar, APIRequestEndPoint.OPT_IN_SUBSCRIPTION,
                    request);
        } else {
            // no policy to consent to: as a failed request (the list is read again)
            onRequestErrorForUpdateUI(APIRequestEndPoint.OPT_IN_SUBSCRIPTION, "", progressBar);
        }
    }

    @Override
    public void onRequestSuccess(Object response, APIRequestEndPoint apiRequestEndPoint) {
        super.onRequestSuccess(response, apiRequestEndPoint);
        try {
            if (apiRequestEndPoint == APIRequestEndPoint.GET_SUBSCRIPTIONS) {
                GDPRSubscriptionData subscriptionsListModel = ((GDPRSubscriptionData) response);
                // Cleared first so that a reply with no stores leaves the list empty instead of
                // showing the previous rows.
                subscriptionsStoreDetails.clear();
                // A missing customer and an empty store list both lead to the no-subscriptions
                // toast.
                if (subscriptionsListModel.getCustomer() != null && subscriptionsListModel.getCustomer().getStores().size() > 0) {
                    subscriptionsStoreDetails.addAll(subscriptionsListModel.getCustomer().getStores());
                    // Each row's checkbox starts at the server's subscription flag, e.g. a store
                    // whose isSubscription() is true is shown ticked.
                    for (int i = 0; i < subscriptionsStoreDetails.size(); i++) {
                        subscriptionsStoreDetails.get(i).setCheckBoxChecked(subscriptionsStoreDetails.get(i).isSubscription());
                    }
                } else {
                    showToast(appInstance.getString(R.string.no_subscriptions));
                }
                // Runs in both branches, so the cleared list is shown even when nothing was added.
                subscriptionsListAdapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRequestSuccess(Object response, APIRequestEndPoint apiRequestEndPoint, ProgressBar progressBar) {
        super.onRequestSuccess(response, apiRequestEndPoint);
        try {
            // A successful consent change triggers no reload; only the row's progress bar is
            // hidden.
            if (apiRequestEndPoint == APIRequestEndPoint.OPT_IN_SUBSCRIPTION) {
                progressBar.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRequestErrorForUpdateUI(APIRequestEndPoint apiRequestEndPoint, String errorMessage, ProgressBar progressBar) {
        super.onRequestErrorForUpdateUI(apiRequestEndPoint, errorMessage);
        if (apiRequestEndPoint == APIRequestEndPoint.OPT_IN_SUBSCRIPTION) {
            progressBar.setVisibility(View.GONE);
            showToast(appInstance.getString(R.string.gdpr_error_msg));
            // Fetching the list again resets each row's checkbox to the server's stored flag
            // through onRequestSuccess.
            Apiclient.getInstance().getSubscriptionsList(this, true, APIRequestEndPoint.GET_SUBSCRIPTIONS);
        }
    }

    @Override
    public void onRequestErrorForUpdateUI(APIRequestEndPoint apiRequestEndPoint, String errorMessage) {
        super.onRequestErrorForUpdateUI(apiRequestEndPoint, errorMessage);
        // Only list-fetch failures show the server's message here; consent failures are handled by
        // the overload that carries a progress bar.
        if (apiRequestEndPoint == APIRequestEndPoint.GET_SUBSCRIPTIONS) {
            showToast(errorMessage);
        }
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        appInstance.setToolbarTitle(getString(R.string.subscriptions));
        // When offline, the current rows stay in place and only a network error is shown.
        if (Utility.isNetworkconn(appInstance)) {
            Apiclient.getInstance().getSubscriptionsList(this, true, APIRequestEndPoint.GET_SUBSCRIPTIONS);

        } else {
            showToast(appInstance.getString(R.string.network_error));
        }
    }

    @Override
    public void onBackPressed() {
        appInstance.backButtonClick();
    }
}
