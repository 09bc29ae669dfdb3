/*
 * Shows a paged list of reviews with pull-to-refresh. The page field holds the next page number to
 * fetch, and "0" means there are no more pages. Each resume and each refresh reset page to "1" and
 * reload. Scrolling near the end of the list loads the next page, with isloading guarding against
 * overlapping requests. onRequestSuccess clears the list when page "1" arrives, appends the new
 * items and reads the following page number from the response. The toolbar action opens the review
 * writer directly or, if the user is logged out, through login.
 */
package com.t2s.ProppaPizza.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.t2s.ProppaPizza.R;
import com.t2s.ProppaPizza.adapter.ReviewAdapter;
import com.t2s.ProppaPizza.api.APIClient;
import com.t2s.ProppaPizza.model.ReviewResponse;
import com.t2s.main.BaseActivity;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.ResponseBody;

import uifragment.BaseFragment;
import uifragment.LoginFragment;

import utilities.AppConstants;
import utilities.ConnectivityReceiver;
import utilities.Utility;

public class ReviewFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {
    View rootView;

    RecyclerView reviewsList;
    /**
     * Static, so its value is shared by every instance of this fragment.
     */
    public static boolean showLoading = false;
    private ReviewAdapter reviewAdapter;
    private ArrayList<Object> reviewdata;
    private ProgressBar progressBar;
    private int lastVisibleItem, totalItemCount;
    /**
     * The next page is requested once the last visible position comes within this many items of
     * the end of the list.
     */
    private int visibleThreshold = 25;
    private Boolean isloading, isScreenCreated;
    /**
     * Static flag; when it is set on resume, a success snackbar is shown once and the flag is
     * cleared.
     */
    public static boolean isReviewAdded;

    private SwipeRefreshLayout swipeRefreshLayout;

    /**
     * A string page number: "1" means start over, "0" means no further pages, and any other value
     * is the next page to request.
     */
    private String page="1";

    public static ReviewFragment newInstance() {
        ReviewFragment frag = new ReviewFragment();
        return frag;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_reviews, container, false);
        // isScreenCreated makes only the first resume after view creation show the blocking
        // progress.
        isScreenCreated = true;
        initialiazeControls();
        isloading = false;
        page="1";
        return rootView;
    }

    private void initialiazeControls() {
        parentLayout = (CoordinatorLayout) rootView.findViewById(R.id.parentLayout);
        reviewsList = (RecyclerView) rootView.findViewById(R.id.reviewsList);
        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(this);

        swipeRefreshLayout.setColorSchemeResources(R.color.base_app_color,
                R.color.base_app_color,
                android.R.color.holo_green_light,
                android.R.color.holo_green_light);

        swipeRefreshLayout.setRefreshing(false);

        progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);

        reviewdata = new ArrayList<>();

        reviewAdapter = new ReviewAdapter(this, reviewdata);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity().getApplicationContext());
        reviewsList.setLayoutManager(mLayoutManager);
        reviewsList.setItemAnimator(new DefaultItemAnimator());
        reviewsList.setAdapter(reviewAdapter);


        reviewsList.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

            }

            // Bails out while the adapter is missing or empty. It loads the next page when the
            // total count is at most the last visible position plus 25; for example, with 20 items
            // and position 5 visible, 20 <= 30 triggers a load. It does nothing while a request is
            // in flight or page is "0".
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();


                if (ReviewFragment.this.reviewsList.getAdapter() == null) {
                    return;
                } else {
                    if (ReviewFragment.this.reviewsList.getAdapter().getItemCount() == 0) {
                        return;
                    }
                }

                totalItemCount = layoutManager.getItemCount();

                lastVisibleItem = layoutManager.findLastVisibleItemPosition();

                if (!isloading
                        && totalItemCount <= (lastVisibleItem + visibleThreshold) && Integer.parseInt(page) > 0) {

                    progressBar.setVisibility(View.VISIBLE);
                    getReviews(page, false);
                    // Setting isloading stops further scroll events from firing duplicate requests
                    // until a response handler clears it.
                    isloading = true;
                }

            }
        });


    }

    private void getReviews( String page, boolean isShowProgress) {
        APIClient.getInstance().getReviews(this, isShowProgress, page);
    }

    @Override
    public void onRequestSuccess(Object response) {
        super.onRequestSuccess(response);
        try {

            if (swipeRefreshLayout.isRefreshing()) {
                swipeRefreshLayout.setRefreshing(false);
            }
            // page still holds the number that was just requested at this point, so a first-page
            // response replaces the list instead of adding to it.
            if(page.equalsIgnoreCase("1")){
                clearAdapter();
            }
            ReviewResponse model = (ReviewResponse) response;
            String next_page_url = model.getNext_page_url();
            if (next_page_url != null && !next_page_url.isEmpty()) {
                // The next page number is the text after the last "=" in next_page_url, e.g.
                // "...?page=3" gives "3". A missing or empty URL sets "0", which stops paging.
                page = next_page_url.substring(next_page_url.lastIndexOf("=") + 1);
            } else {
                page="0";
            }
            if ((model.getData() != null) && model.getData().size() > 0) {
                reviewdata.addAll(model.getData());
                reviewAdapter.notifyDataSetChanged();
            } else {
                showToast("No reviews to show");
            }
            progressBar.setVisibility(View.GONE);
            isloading = false;

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Takes the size before clearing, so the removal notice covers every item that was just
     * dropped.
     */
    private void clearAdapter() {
        int removed = reviewdata.size();
        reviewdata.clear();
        reviewAdapter.notifyItemRangeRemoved(0, removed);
    }

    @Override
    public void onRequestFailure(Throwable t) {
        super.onRequestFailure(t);
        // Both error paths stop the refresh spinner and the footer progress and clear isloading,
        // so scrolling can try again.
        if (swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(false);
        }
        progressBar.setVisibility(View.GONE);
        isloading = false;
        showToast(t.getMessage());
    }

    @Override
    public void onError(ResponseBody responseBody) {
        super.onError(responseBody);
        if (swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(false);
        }
        progressBar.setVisibility(View.GONE);
        isloading = false;
        try {
            String error = responseBody.string();
            Utility.checkResponse(parentLayout, error, BaseActivity.appInstance);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRefresh() {
        if (swipeRefreshLayout.isRefreshing()) {
            clearAdapter();
            swipeRefreshLayout.setRefreshing(false);
        }
        progressBar.setVisibility(View.GONE);
        page ="1";
        isloading = true;
        getReviews(page, true);
    }

    @Override
    public void onBackPressed() {
        appInstance.backButtonClick();
    }

    @Override
    public void onClickHeaderRightAction() {
        // A logged-out user is sent to login with navigateToFromLoginScreen set to
        // "WriteReviewFragment", but only when a network is available; otherwise an alert is
        // shown. A logged-in user goes straight to WriteReviewFragment.
        if (!Utility.isLoggedIn()) {
            //show login page
            if (ConnectivityReceiver.isConnected(BaseActivity.appInstance)) {
                AppConstants.navigateToFromLoginScreen = "WriteReviewFragment";
                BaseActivity.appInstance
                        .addFragmentOnTop(LoginFragment.newInstance());
            } else {
                Utility.alertDialogShow(BaseActivity.appInstance, getString(R.string.internet_not_avail));
            }

        } else {
            BaseActivity.appInstance
                    .addFragmentOnTop(WriteReviewFragment.newInstance());
        }
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        try {
            appInstance.setToolbarTitle(getString(R.string.reviews));
            appInstance.setToolBarRightActionTitle(getString(R.string.write_a_review));

            // Every resume reloads from page 1; the blocking progress is only shown on the first
            // resume after the view is created.
            page ="1";
            isloading = true;


            if(isScreenCreated){
                getReviews(page, true);
            }else{
                getReviews(page, false);
            }

            isScreenCreated = false;

            if(isReviewAdded){
                isReviewAdded = false;
                showSnackBar(parentLayout, getString(R.string.review_success_msg));
            }




        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
