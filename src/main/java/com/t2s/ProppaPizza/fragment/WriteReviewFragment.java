/*
 * Lets the user write a review and submits it through APIClient. initialiazeControls prefills the
 * reviewer name from stored profile fields and forces the soft keyboard open. It also builds one
 * radio button per review category from the local database, shown only when the "review_category"
 * preference is YES. The Add Review button and the toolbar right action both call addReview.
 * addReview checks the fields in order and sends the request with this fragment as the listener. A
 * success outcome sets ReviewFragment.isReviewAdded and navigates back; any other outcome, failure
 * or error body is shown to the user. The keyboard is hidden again in onPause and onStop.
 */
package com.t2s.ProppaPizza.fragment;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.CoordinatorLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.iarcuschin.simpleratingbar.SimpleRatingBar;
import com.t2s.ProppaPizza.R;
import com.t2s.ProppaPizza.api.APIClient;
import com.t2s.main.BaseActivity;

import database.DatabaseOperation;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.io.IOException;
import java.util.ArrayList;

import model.Responseoutcome;
import model.ReviewCategories;

import okhttp3.ResponseBody;

import themecontroller.ThemeUtility;

import uifragment.BaseFragment;

import utilities.GlobalPreferences;
import utilities.Utility;

public class WriteReviewFragment extends BaseFragment implements View.OnClickListener {
    View rootView;
    private EditText name;
    private EditText comments;

    private SimpleRatingBar valueRating;
    private SimpleRatingBar serviceRating;
    private SimpleRatingBar qualityRating;
    private LinearLayout reviewCategoryLayout;

    private SegmentedGroup segmentedGroup;

    /**
     * Filled from DatabaseOperation; its size sets the segmented group's weight sum in addButton.
     */
    private ArrayList<ReviewCategories> reviewCategories;

    public static WriteReviewFragment newInstance() {
        WriteReviewFragment fragment = new WriteReviewFragment();
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_write_review, container, false);
        setupUI(rootView);
        initialiazeControls();
        return rootView;
    }
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    private void initialiazeControls() {
        name = (EditText) rootView.findViewById(R.id.name);
        comments = (EditText) rootView.findViewById(R.id.comments);
        segmentedGroup = (SegmentedGroup) rootView.findViewById(R.id.segmenttype);

        reviewCategoryLayout = (LinearLayout)rootView.findViewById(R.id.reviewCategoryLayout);
        // Case is ignored, so "yes" also shows the selector. Any other value hides it, and
        // addReview then sends a null category id.
        if(GlobalPreferences.getString("review_category").equalsIgnoreCase("YES")){
            reviewCategoryLayout.setVisibility(View.VISIBLE);
        }else{
            reviewCategoryLayout.setVisibility(View.GONE);
        }

        // Joining with a space then trimming keeps the field empty when both names are empty: "" +
        // " " + "" trims to "", so focus goes to the name field instead of comments.
        String fullName  = (GlobalPreferences.getString("firstname") +" " + GlobalPreferences.getString("surname")).trim();
        name.setText(fullName);

        if (name.getText().toString().isEmpty()) {
            name.requestFocus();
            name.setFocusable(true);
        } else {
            comments.requestFocus();
            comments.setFocusable(true);
        }
        reviewCategories = new ArrayList<>();
        parentLayout = (CoordinatorLayout) rootView.findViewById(R.id.parentLayout);
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_FORCED keeps the keyboard up until hideKeyboard closes it in onPause or onStop.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
        valueRating = (SimpleRatingBar) rootView.findViewById(R.id.valueRating);
        serviceRating = (SimpleRatingBar) rootView.findViewById(R.id.serviceRating);
        qualityRating = (SimpleRatingBar) rootView.findViewById(R.id.qualityRating);
        rootView.findViewById(R.id.addReview).setOnClickListener(this);

        ReviewFragment.showLoading = false;
        reviewCategories = DatabaseOperation.getInstance().getReviewCategories();
        // Each button's view id is the category id, so the checked radio id read in addReview is
        // the category id itself.
        for(int i = 0 ; i<reviewCategories.size() ; i++){
            addButton(segmentedGroup, reviewCategories.get(i).getName(), reviewCategories.get(i).getId());
        }
        // Called once after all buttons are added, so the segment backgrounds are worked out for
        // the final set of buttons.
        segmentedGroup.updateBackground();
    }

    @Override
    public void onRequestSuccess(Object response) {
        super.onRequestSuccess(response);
        try {
            Responseoutcome responseoutcome = (Responseoutcome) response;
            // The outcome is compared with the success string resource; any other outcome text is
            // shown directly as a toast.
            if (responseoutcome.getOutcome().equals(getString(R.string.success))) {
                // Sets the static flag on ReviewFragment before returning to the previous screen.
                ReviewFragment.isReviewAdded = true;
                appInstance.backButtonClick();
            } else {
                showToast(responseoutcome.getOutcome());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClickHeaderRightAction() {
        addReview();
    }

    @Override
    public void onRequestFailure(Throwable t) {
        showToast(t.getMessage());
    }

    @Override
    public void onError(ResponseBody errorBody) {
        super.onError(errorBody);
        try {
            // The error body is read into a string once and handed to Utility.checkResponse
            // together with the snackbar anchor.
            String strErorBody = errorBody.string();
            Utility.checkResponse(parentLayout,strErorBody,BaseActivity.appInstance);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        hideKeyboard();
    }

    @Override
    public void onStop() {
        super.onStop();
        hideKeyboard();
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Any view in the fragment's window supplies a valid token; the name field is used.
        imm.hideSoftInputFromWindow(name.getWindowToken(), 0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.addReview:
                addReview();
                break;
        }
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        try {
            appInstance.setToolbarTitle(getString(R.string.write_a_review));
            appInstance.setToolBarRightActionTitle(getString(R.string.submit));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        appInstance.backButtonClick();
    }

    /**
     * The checks run in order: name, comments, then value, service and quality ratings, each of
     * which must be at least 1. The first failure shows a snackbar and stops; for example, a value
     * rating of 0.5 shows rating_star_empty. The category check runs only once all these pass.
     */
    private void addReview() {

        String reviewerName = name.getText().toString();
        String reviewComments = comments.getText().toString();
        float value = valueRating.getRating();
        float service = serviceRating.getRating();
        float quality = qualityRating.getRating();
        if (reviewerName.isEmpty()) {
            showSnackBar(parentLayout, getString(R.string.rating_name_empty));
        } else if (reviewComments.isEmpty()) {
            showSnackBar(parentLayout, getString(R.string.rating_comment_empty));
        } else if (value < 1) {
            showSnackBar(parentLayout, getString(R.string.rating_star_empty));
        } else if (service < 1) {
            showSnackBar(parentLayout, getString(R.string.rating_star_empty));
        } else if (quality < 1) {
            showSnackBar(parentLayout, getString(R.string.rating_star_empty));
        } else {
        	String categoryId = null;
            if(GlobalPreferences.getString("review_category").equalsIgnoreCase("YES")){
                // -1 is RadioGroup's value for no checked button, so the request is not sent until
                // a category is picked.
                if(segmentedGroup.getCheckedRadioButtonId() == -1){
                    showSnackBar(parentLayout,getString(R.string.review_category));
                    return;
                }else {
                    categoryId = String.valueOf(segmentedGroup.getCheckedRadioButtonId());
                }
            }
            // Ratings are sent as float strings, so a 4-star rating is sent as "4.0".
            APIClient.getInstance().addReviews(this, true, reviewerName, categoryId, reviewComments,
                    String.valueOf(value), String.valueOf(service), String.valueOf(quality),Utility.getDeviceInfo().toString());
        }
    }
    /**
     * The weight sum is reset to the category count on every call, and each button has weight 1,
     * so the buttons share the width equally. With 3 categories, for example, each gets a third.
     * The weight sum is set on the segmentedGroup field but the button is added to group; the only
     * caller passes that same field.
     */
    private void addButton(SegmentedGroup group, String name, int buttonId) {
        segmentedGroup.setWeightSum(reviewCategories.size());
        RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT, 1);
        // Inflated with a null parent, so the layout params are set explicitly after the button is
        // added.
        RadioButton radButton = (RadioButton) getActivity().getLayoutInflater().inflate(R.layout.inflate_review_radio_btn, null);
        radButton.setId(buttonId);

        radButton.setText(Utility.capitalize(name));

        group.addView(radButton);
        radButton.setLayoutParams(params);
        // Color.parseColor throws IllegalArgumentException if ThemeUtility.themeColor is not a
        // parsable colour string.
        group.setTintColor(Color.parseColor(ThemeUtility.themeColor));
    }
}
