/*
 * Runs sign-up as a chain of requests. A button click validates the four fields and registers the
 * user with only the MD5 of the password. On success the user is stored as a login stores it. When
 * the terms policy is known, its consent is then looked up: if the terms are not accepted, the
 * form is swapped for the consent view, whose agreement is recorded before going on. Otherwise the
 * screen moves straight to what follows a login. userResponseObject carries the registration
 * answer across these callbacks, so REGISTER must succeed before any later step can read it.
 */
package uifragment;

import adapter.GDPRConsentView;

import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import apiinterface.Apiclient;

import com.t2s.main.BaseActivity;
import com.t2s.main.R;

import java.util.HashMap;

import model.UserData;

import utilities.APIRequestEndPoint;
import utilities.AppConstants;
import utilities.GDPRConcentCallback;
import utilities.GlobalPreferences;
import utilities.Utility;

/**
 * Sign up Screen
 */

public class SignUpFragment extends BaseFragment implements View.OnClickListener {

    private EditText edit_fname, edit_lname, edit_email, edit_password;
    private CoordinatorLayout coordinator_layout;
    private RelativeLayout rl_SignUpLayout, rl_terms_layout;
    private GDPRConsentView gdprConsentView;
    /**
     * Null until the REGISTER response arrives. It is then read by checkUserConsentStatus and by
     * navigateAfterSignUp, possibly several callbacks later.
     */
    private Object userResponseObject = null;

    public SignUpFragment() {
        // Required empty public constructor
    }

    public static SignUpFragment newInstance() {
        return new SignUpFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_signup, container, false);
        setupUI(rootView);
        initialize(rootView);
        return rootView;
    }

    private void initialize(View rootView) {
        coordinator_layout = (CoordinatorLayout) rootView.findViewById(R.id.coordinator_layout);
        edit_fname = (EditText) rootView.findViewById(R.id.edit_fname);
        edit_lname = (EditText) rootView.findViewById(R.id.edit_lname);
        edit_email = (EditText) rootView.findViewById(R.id.edit_email);
        edit_password = (EditText) rootView.findViewById(R.id.edit_password);
        FrameLayout signup_btn_lay = (FrameLayout) rootView.findViewById(R.id.signup_btn_lay);
        signup_btn_lay.setOnClickListener(this);

        rl_SignUpLayout = (RelativeLayout) rootView.findViewById(R.id.rl_SignUpLayout);
        rl_terms_layout = (RelativeLayout) rootView.findViewById(R.id.rl_terms_layout);

        // Built once and kept inside rl_terms_layout, which stays hidden until the consent lookup
        // reports the terms as not accepted.
        gdprConsentView = new GDPRConsentView(appInstance, new GDPRConcentCallback() {
            @Override
            public void onCancelConcent() {
                // Cancelling resets the stored user data when a user counts as logged in, then
                // shows the sign-up form again.
                if (Utility.isLoggedIn()) {
                    ProfileFragment.resetUserData();
                }
                rl_SignUpLayout.setVisibility(View.VISIBLE);
                rl_terms_layout.setVisibility(View.GONE);
            }

            @Override
            public void onCancelConcentView() {

            }

            @Override
            public void onAgreeConcents(HashMap<Integer, Integer> acceptedConsentIds) {
                // This fragment is passed as the listener for the update, together with the ids
                // the user accepted.
                gdprConsentView.updateUserConsent(true, SignUpFragment.this, acceptedConsentIds);
            }
        }, false, true);
        rl_terms_layout.addView(gdprConsentView.getConsentView());
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.signup_btn_lay) {
            // All four fields are trimmed, so a password made only of spaces counts as empty, and
            // a padded password is sent without its spaces.
            String firstName = edit_fname.getText().toString().trim();
            String lastName = edit_lname.getText().toString().trim();
            String email = edit_email.getText().toString().trim();
            String password = edit_password.getText().toString().trim();

            // The checks run in order and stop at the first failure, showing one message. No
            // request is made until all of them pass.
            if (firstName.isEmpty()) {
                showSnackBar(coordinator_layout, getString(R.string.enter_valid_fname));
            } else if (lastName.isEmpty()) {
                showSnackBar(coordinator_layout, getString(R.string.enter_valid_lname));
            } else if (email.isEmpty() || !Utility.isValidMail(email)) {
                showSnackBar(coordinator_layout, getString(R.string.enter_valid_email));
            } else if (password.isEmpty()) {
                showSnackBar(coordinator_layout, getString(R.string.enter_valid_password));
            } else {
                hideSoftKeyboard();
                // The hash comes from the trimmed password; the password text itself is not
                // passed.
                Apiclient.getInstance().register(firstName, lastName, email, Utility.md5Conversion(password),
                        coordinator_layout, SignUpFragment.this, APIRequestEndPoint.REGISTER);
            }
        }
    }

    @Override
    public void onRequestSuccess(Object response_object, APIRequestEndPoint requestEndpointName) {
        super.onRequestSuccess(response_object, requestEndpointName);
        try {
            if (requestEndpointName == APIRequestEndPoint.REGISTER) {
                Utility.hideProgress();
                // Marks the stored session as an email sign-up rather than a social login.
                GlobalPreferences.putBoolean("is_social_login", false);
                // Kept before the consent check, which reads it.
                userResponseObject = response_object;
                checkUserConsentStatus();
            } else if (requestEndpointName == APIRequestEndPoint.CONSENT_LOOKUP) {
                // The lookup answers with a map keyed by policy constant. A missing terms key is
                // treated as accepted, and the flow goes on.
                HashMap<Integer, Boolean> consents = (HashMap<Integer, Boolean>) response_object;
                // Only an explicit false for the terms swaps the form for the consent view. For
                // example, {TERMS: true} or an empty map go straight on.
                if (consents.containsKey(AppConstants.GDPR_POLICY_ID_TERMS) && !consents.get(AppConstants.GDPR_POLICY_ID_TERMS)) {
                    rl_SignUpLayout.setVisibility(View.GONE);
                    rl_terms_layout.setVisibility(View.VISIBLE);
                } else {
                    navigateAfterSignUp();
                }
            } else if (requestEndpointName == APIRequestEndPoint.OPT_IN_TERMS) {
                navigateAfterSignUp();
            }
        } catch (Exception e) {
            // A wrong cast or a failure while navigating is printed, and the screen stays as it
            // is.
            e.printStackTrace();
        }
    }

    @Override
    public void onRequestErrorForUpdateUI(APIRequestEndPoint requestEndPoint, String error) {
        super.onRequestErrorForUpdateUI(requestEndPoint, error);
        // Every failed request, whatever its endpoint, shows its text. A null error shows an empty
        // message.
        showSnackBar(coordinator_layout, error == null ? "" : error);
    }

    // Stores the new user as a login does, then asks for the terms consent when it is not given yet
    private void checkUserConsentStatus() {
        LoginFragment.UpdateUserData((UserData) userResponseObject);
        // When BaseActivity holds no terms policy, the lookup is skipped and sign-up goes straight
        // on. The user data has already been stored either way.
        if (BaseActivity.mGdprPolicyData.containsKey(AppConstants.GDPR_POLICY_ID_TERMS)) {
            int termsPolicyId = BaseActivity.mGdprPolicyData.get(AppConstants.GDPR_POLICY_ID_TERMS).getId();
            Apiclient.getInstance().getConsentLookup(this, APIRequestEndPoint.CONSENT_LOOKUP, "CUSTOMER", termsPolicyId, Utility.getProductId(), AppConstants.GDPR_PLATFORM_ID, AppConstants.GDPR_POLICY_ID_TERMS);
        } else {
            navigateAfterSignUp();
        }
    }

    // This screen sits on the login screen: leave it, then go on as the login screen does after a login
    private void navigateAfterSignUp() {
        // This screen is popped first; then LoginFragment's navigation runs with the stored
        // registration answer.
        appInstance.backButtonClick();
        LoginFragment.navigateToProfileScreen(userResponseObject);
    }

    @Override
    public void onBackPressed() {
        // Back from the consent view returns to the form without leaving the screen. The null
        // check covers a back press before the views exist.
        if (rl_terms_layout != null && rl_terms_layout.getVisibility() == View.VISIBLE) {
            rl_SignUpLayout.setVisibility(View.VISIBLE);
            rl_terms_layout.setVisibility(View.GONE);
        } else {
            // If a user counts as logged in, the stored data is reset before leaving, so an
            // unfinished sign-up does not stay signed in.
            if (Utility.isLoggedIn()) {
                ProfileFragment.resetUserData();
            }
            appInstance.backButtonClick();
        }
    }

    @Override
    public void onFragmentResume() {
        try {
            // getString throws when the fragment is not attached; the catch keeps that from
            // crashing the resume.
            appInstance.setToolbarTitle(getString(R.string.signup));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
