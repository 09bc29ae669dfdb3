/*
 * Runs the login screen for email, Facebook and Google sign-in, and all three paths end in an
 * Apiclient call whose reply comes back through onRequestSuccess. A login reply is kept in
 * userResponseObject, written to shared preferences, and then checked against the terms policy.
 * That check either shows the GDPR consent view or moves on to the screen chosen by
 * AppConstants.navigateToFromLoginScreen. The Google client is built in onFragmentResume and torn
 * down in onPause, onStop and onDestroy. Facebook results reach the SDK through callbackManager in
 * onActivityResult.
 */
package uifragment;

import adapter.GDPRConsentView;

import android.accounts.Account;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import apiinterface.Apiclient;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.t2s.main.BaseActivity;
import com.t2s.main.R;

import java.util.Arrays;
import java.util.HashMap;

import model.Responseoutcome;
import model.UserData;

import utilities.APIRequestEndPoint;
import utilities.AnalyticsScreenLogs;
import utilities.AppConstants;
import utilities.GDPRConcentCallback;
import utilities.GlobalPreferences;
import utilities.Utility;

/**
 * Login Screen
 */

public class LoginFragment extends BaseFragment implements View.OnClickListener, GoogleApiClient.OnConnectionFailedListener {

    private EditText edit_email;
    private EditText edit_password;

    /**
     * onActivityResult sends only this request code to the Google handler; every other code goes
     * to the Facebook callbackManager.
     */
    public static final int RC_SIGN_IN = 111; // request code for the Google sign-in activity
    /**
     * Set to "FACEBOOK" or "GOOGLE" just before a social login call and read back for analytics
     * when SOCIAL_LOGIN succeeds; it is left unchanged on email login.
     */
    private String loginType = "";
    private GoogleApiClient mGoogleApiClient;
    /**
     * Must be set before a CONSENT_LOOKUP or OPT_IN_TERMS reply arrives, because those branches
     * pass it on to navigateToProfileScreen.
     */
    private Object userResponseObject = null; // This object is to store login response either social or email login

    private CoordinatorLayout coordinator_layout;
    private static BaseFragment fragment; // last created instance of this screen

    public LoginFragment() {
        // Required empty public constructor
    }


    public static LoginFragment newInstance() {
        return new LoginFragment();
    }

    /**
     * Picks the destination by comparing AppConstants.navigateToFromLoginScreen, ignoring case,
     * with three names. For basket, order history or write review it first pops this screen with
     * backButtonClick and then opens the target. Any other value, including an empty one, calls
     * navigateMoreAfterLogin without popping.
     */
    public static void navigateToProfileScreen(Object login_api_response) {


        if (AppConstants.navigateToFromLoginScreen.equalsIgnoreCase("BasketScreen")) {
            BaseActivity.appInstance.backButtonClick();
            BaseActivity.appInstance.addFragmentOnTop(BasketFragment.newInstance());

        } else if (AppConstants.navigateToFromLoginScreen.equalsIgnoreCase("OrderHistoryScreen")) {

            BaseActivity.appInstance.backButtonClick();

            BaseActivity.appInstance.navigateOrderScreenAfterLogin();

        } else if (AppConstants.navigateToFromLoginScreen.equalsIgnoreCase("WriteReviewFragment")) {

            BaseActivity.appInstance.backButtonClick();

            BaseActivity.appInstance.navigateWriteReviewAfterLogin();

        } else {
            BaseActivity.appInstance.navigateMoreAfterLogin();
        }

    }


    /**
     * Copies the login reply into BaseActivity.sharedPreferences through a single editor. A first
     * or last name equal to "NoName" in any case, for example "noname", is stored as an empty
     * string.
     */
    public static void UpdateUserData(UserData login_api_response) {

        SharedPreferences.Editor editor = BaseActivity.sharedPreferences.edit();
        editor.putString("user_token", login_api_response.getApi_token());
        editor.putString("email", login_api_response.getEmail());
        editor.putString("phone", login_api_response.getPhone());
        editor.putString("landline", login_api_response.getLandline());
        editor.putString("firstname", ((login_api_response.getFirst_name().equalsIgnoreCase("NoName")) ? "" : login_api_response.getFirst_name()));
        editor.putString("surname", ((login_api_response.getLast_name().equalsIgnoreCase("NoName")) ? "" : login_api_response.getLast_name()));

        editor.putString("customer_id", login_api_response.getId());
        editor.putString("remeber_payment", login_api_response.getRemember_payment());

        editor.putBoolean("GDPR_OPT_SUBSCRIPTION", login_api_response.isSubscription());
        editor.putBoolean("IS_SAVED_CARD", login_api_response.isSaved_card());

        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // later reads through the same SharedPreferences see these values immediately.
        editor.apply();

    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.fragment_login, container, false);
        setupUI(rootView);

        initialize(rootView);

        // Recorded only after initialize has finished wiring the views.
        fragment = LoginFragment.this;

        return rootView;
    }

    /**
     * Created in initialize and fed from onActivityResult, so it must exist before any Facebook
     * login result comes back.
     */
    CallbackManager callbackManager;

    private RelativeLayout rl_LoginLayout, rl_terms_layout;

    private void initialize(View rootView) {
        callbackManager = com.facebook.CallbackManager.Factory.create();

        TextView forgot_password_txt, signup_txt;
        ImageView imgLogo;
        ProgressBar progressBarLogo;
        FrameLayout facebook_login_lay, login_btn_lay, google_login_lay;

        forgot_password_txt = (TextView) rootView.findViewById(R.id.forgot_password_txt);
        signup_txt = (TextView) rootView.findViewById(R.id.signup_txt);
        imgLogo = (ImageView) rootView.findViewById(R.id.takeaway_logo);
        progressBarLogo = (ProgressBar) rootView.findViewById(R.id.progressBarLogo);


        // Two app types use bundled drawables and hide the logo progress bar; any other type hands
        // the root view and image to Utility.loadAppLogo.
        if (GlobalPreferences.getString("app_type").equalsIgnoreCase("FOODHUB")) {
            progressBarLogo.setVisibility(View.GONE);
            imgLogo.setImageResource(R.drawable.logo);

        } else if (GlobalPreferences.getString("app_type").equalsIgnoreCase("CASH_AND_CARRY")) {

            progressBarLogo.setVisibility(View.GONE);
            imgLogo.setImageResource(R.drawable.login_logo);

        } else {
            Utility.loadAppLogo(rootView, imgLogo);
        }


        facebook_login_lay = (FrameLayout) rootView.findViewById(R.id.facebook_login_layout);
        login_btn_lay = (FrameLayout) rootView.findViewById(R.id.login_btn_lay);
        google_login_lay = (FrameLayout) rootView.findViewById(R.id.google_login_layout);

        edit_email = (EditText) rootView.findViewById(R.id.edit_email);
        edit_password = (EditText) rootView.findViewById(R.id.edit_password);

        // All five clickable views share onClick, which dispatches on the view id.
        facebook_login_lay.setOnClickListener(this);
        google_login_lay.setOnClickListener(this);
        login_btn_lay.setOnClickListener(this);
        signup_txt.setOnClickListener(this);
        forgot_password_txt.setOnClickListener(this);

        coordinator_layout = (CoordinatorLayout) rootView.findViewById(R.id.coordinator_layout);


        rl_terms_layout = (RelativeLayout) rootView.findViewById(R.id.rl_terms_layout);
        rl_LoginLayout = (RelativeLayout) rootView.findViewById(R.id.rl_LoginLayout);

        //GDPRConsentView view
        gdprConsentView = new GDPRConsentView(appInstance, new GDPRConcentCallback() {
            @Override
            public void onCancelConcent() {

                if (Utility.isLoggedIn()) {
                    ProfileFragment.resetUserData();
                }
                // checkUserConsentStatus has already saved the user before asking for consent, so
                // cancelling clears that saved data when a login is present and then returns to
                // the login form.
                rl_LoginLayout.setVisibility(View.VISIBLE);
                rl_terms_layout.setVisibility(View.GONE);
            }

            @Override
            public void onCancelConcentView() {

            }

            @Override
            public void onAgreeConcents(HashMap<Integer, Integer> acceptedConsentIds) {
                // The accepted ids are kept on the fragment, then passed to updateUserConsent
                // together with this fragment.
                LoginFragment.this.acceptedConsentIds = acceptedConsentIds;
                gdprConsentView.updateUserConsent(true, LoginFragment.this, acceptedConsentIds);
            }
        }, false, true);
        // The consent view sits inside rl_terms_layout, which stays hidden until a CONSENT_LOOKUP
        // reply reports that the terms were not accepted.
        rl_terms_layout.addView(gdprConsentView.getConsentView());

        //Styles
        String signupText=getString(R.string.signup);
        String wouldLike=getString(R.string.would_like);
        // Only the first wouldLike.length() characters are coloured black, so the space and the
        // sign-up text keep the TextView's own colour. For example, a ten-character prefix gets
        // the span over 0 to 10.
        String spanTxt=wouldLike + " " +  signupText;

        Spannable wordtoSpan = new SpannableString(spanTxt);
        wordtoSpan.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getActivity(), R.color.black)),
                0, wouldLike.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        signup_txt.setText(wordtoSpan, TextView.BufferType.SPANNABLE);


        // On success the Facebook access token string is sent to the SOCIAL_LOGIN endpoint. Cancel
        // and error both show the same failure snackbar.
        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(com.facebook.login.LoginResult loginResult) {

                        String token = loginResult.getAccessToken().getToken();

                        loginType = "FACEBOOK";

                        Apiclient.getInstance().socialLogin(token, "FACEBOOK", coordinator_layout, LoginFragment.this, APIRequestEndPoint.SOCIAL_LOGIN);

                    }

                    @Override
                    public void onCancel() {
                        showSnackBar(coordinator_layout, "Login failed");

                    }

                    @Override
                    public void onError(FacebookException error) {
                        showSnackBar(coordinator_layout, "Login failed");
                    }
                });


    }


    @Override
    public void onBackPressed() {


        // While the consent view is shown, back only swaps it for the login form and stays on this
        // screen. Otherwise any user data saved by a login that didn't finish the consent step is
        // cleared before leaving.
        if (rl_terms_layout != null && rl_terms_layout.getVisibility() == View.VISIBLE) {
            rl_LoginLayout.setVisibility(View.VISIBLE);
            rl_terms_layout.setVisibility(View.GONE);

        } else {

            if (Utility.isLoggedIn()) {
                ProfileFragment.resetUserData();
            }
            appInstance.backButtonClick();
        }
    }

    /**
     * When the client is connected it signs out first, so the Google account chooser appears
     * instead of the cached account being reused silently. Otherwise the intent is started
     * directly. Any exception hides the progress shown by onClick and tears down the client.
     */
    private void signIn() {

        try {
            if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
                Auth.GoogleSignInApi.signOut(mGoogleApiClient).setResultCallback(
                        new ResultCallback<Status>() {
                            @Override
                            public void onResult(Status status) {
                                Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
                                startActivityForResult(signInIntent, RC_SIGN_IN);
                            }
                        });
            } else {
                Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
                startActivityForResult(signInIntent, RC_SIGN_IN);
            }
        } catch (Exception e) {
            Utility.hideProgress();
            destroyGoogleClient();
            e.printStackTrace();
        }
    }

    /**
     * GoogleAuthUtil.getToken blocks and may not run on the main thread, so the token fetch goes
     * through AsyncTask.execute. The scope string asks for an OAuth2 access token covering email
     * and profile. If the account or its Account is null, no login request is sent.
     */
    private void handleSignInResult(GoogleSignInResult result) {
        if (result.isSuccess()) {
            final GoogleSignInAccount acct = result.getSignInAccount();
            AsyncTask.execute(new Runnable() {
                @Override
                public void run() {
                    try {

                        if (acct != null && acct.getAccount() != null) {
                            Account account = acct.getAccount();
                            String scope = "oauth2:email profile";
                            String token = GoogleAuthUtil.getToken(appInstance, account, scope, new Bundle());

                            loginType = "GOOGLE";
                            Apiclient.getInstance().socialLogin(token, "GOOGLE", coordinator_layout, LoginFragment.this, APIRequestEndPoint.SOCIAL_LOGIN);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        Utility.hideProgress();
                        // Failures from token fetching or the login call are shown using the
                        // exception's own message.
                        showSnackBar(coordinator_layout, e.getMessage());
                    }
                }
            });
        } else {
            Utility.hideProgress();
            showSnackBar(coordinator_layout, "Login failed");
        }
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.facebook_login_layout) {
            LoginManager.getInstance().logInWithReadPermissions(LoginFragment.this, Arrays.asList(new String[]{"public_profile", "email"}));

        } else if (id == R.id.google_login_layout) {
            // The progress indicator shown here is hidden by the Google failure paths in signIn
            // and handleSignInResult.
            Utility.showProgress(appInstance);
            signIn();
        } else if (id == R.id.login_btn_lay) {
            String email = edit_email.getText().toString().trim();
            String password = edit_password.getText().toString().trim();

            if (email.isEmpty() || !Utility.isValidMail(email)) {

                showSnackBar(coordinator_layout, getString(R.string.enter_valid_email));
            } else if (password.isEmpty()) {
                showSnackBar(coordinator_layout, getString(R.string.enter_valid_password));
            } else {
                String md5_password = Utility.md5Conversion(password);
                Apiclient.getInstance().login(email, md5_password, coordinator_layout, LoginFragment.this, APIRequestEndPoint.EMAIL_LOGIN);
            }
        } else if (id == R.id.signup_txt) {
            // Stored user data is cleared before sign-up opens, so stale values from an earlier
            // login don't carry over.
            ProfileFragment.resetUserData();
            appInstance.addFragmentOnTop(SignUpFragment.newInstance());
        } else if (id == R.id.forgot_password_txt) {
            appInstance.addFragmentOnTop(ForgotPasswordFragment.newInstance());
        }
    }


    /**
     * Both login endpoints store the reply and start the consent check. CONSENT_LOOKUP decides
     * between the consent view and navigation, and OPT_IN_TERMS finishes the flow. Exceptions in
     * any branch are caught and printed.
     */
    @Override
    public void onRequestSuccess(Object response_object, APIRequestEndPoint requestEndpointName) {
        super.onRequestSuccess(response_object, requestEndpointName);
        try {
            if (requestEndpointName == APIRequestEndPoint.EMAIL_LOGIN) {
                // The social-login flag is saved before the consent check so it is already in
                // place for whatever screen follows.
                GlobalPreferences.putBoolean("is_social_login", false);
                userResponseObject = response_object;
                checkUserConsentStatus();
                AnalyticsScreenLogs.getInStance().loginInfoLogs("Email");
            } else if (requestEndpointName == APIRequestEndPoint.SOCIAL_LOGIN) {
                GlobalPreferences.putBoolean("is_social_login", true);
                userResponseObject = response_object;
                checkUserConsentStatus();
                AnalyticsScreenLogs.getInStance().loginInfoLogs(loginType);

            } else if (requestEndpointName == APIRequestEndPoint.CONSENT_LOOKUP) {

                // The reply maps policy ids to an accepted flag. If the terms id maps to false,
                // the consent view is shown. If it maps to true or is absent, navigation
                // continues; for example, an empty map navigates straight away.
                HashMap<Integer, Boolean> consents = (HashMap<Integer, Boolean>) response_object;

                if (consents.containsKey(AppConstants.GDPR_POLICY_ID_TERMS)) {

                    if (!consents.get(AppConstants.GDPR_POLICY_ID_TERMS)) {

                        rl_LoginLayout.setVisibility(View.GONE);
                        rl_terms_layout.setVisibility(View.VISIBLE);

                    } else {
                        navigateToProfileScreen(userResponseObject);
                    }

                } else {
                    navigateToProfileScreen(userResponseObject);
                }
            } else if (requestEndpointName == APIRequestEndPoint.OPT_IN_TERMS) {
                // Stores the resource id returned by the opt-in, then continues to the screen
                // chosen for the original login reply.
                GlobalPreferences.putString("GDPR_ACCEPTED_CONSENT_ID", ((Responseoutcome) response_object).getResource_id());
                navigateToProfileScreen(userResponseObject);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    GDPRConsentView gdprConsentView;
    private HashMap<Integer, Integer> acceptedConsentIds;

    /**
     * Saves the user first and then looks up consent only when BaseActivity.mGdprPolicyData holds
     * a terms policy, sending its id with the product and platform ids. Without that entry it
     * navigates at once. The cast requires both login endpoints to return UserData.
     */
    private void checkUserConsentStatus() {
        UpdateUserData((UserData) userResponseObject);

        if (BaseActivity.mGdprPolicyData.containsKey(AppConstants.GDPR_POLICY_ID_TERMS)) {
            int termsPolicyId = BaseActivity.mGdprPolicyData.get(AppConstants.GDPR_POLICY_ID_TERMS).getId();
            Apiclient.getInstance().getConsentLookup(this, APIRequestEndPoint.CONSENT_LOOKUP, "CUSTOMER", termsPolicyId, Utility.getProductId(), AppConstants.GDPR_PLATFORM_ID, AppConstants.GDPR_POLICY_ID_TERMS);

        } else {
            navigateToProfileScreen(userResponseObject);

        }

    }

    /**
     * A client is built only when none exists or it is disconnected. Because the pause and stop
     * handlers disconnect it, each resume after those builds a fresh one. enableAutoManage binds
     * it to the activity with this fragment as the failure listener. A second auto-managed client
     * with the same id can't be registered until stopAutoManage has run on the old one, which
     * destroyGoogleClient does.
     */
    @Override
    public void onFragmentResume() {
        super.onResume();
        try {

            appInstance.setToolbarTitle(getString(R.string.login_title));

            if (mGoogleApiClient == null || !mGoogleApiClient.isConnected()) {


                // Configure sign-in to request the user's ID, email address, and basic   profile. ID and basic profile are   included in DEFAULT_SIGN_IN.
                GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                        .requestIdToken(AppConstants.getGoogleAuthId())
                        .requestId()
                        .requestEmail()
                        .build();

                mGoogleApiClient = new GoogleApiClient.Builder(appInstance)
                        .enableAutoManage(appInstance, this)
                        .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                        .build();

                mGoogleApiClient.connect();
            }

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

    /**
     * RC_SIGN_IN results are turned into a GoogleSignInResult; all others are forwarded so the
     * Facebook callback registered in initialize fires.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            if (requestCode == RC_SIGN_IN) {
                GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
                handleSignInResult(result);
            } else {
                callbackManager.onActivityResult(requestCode, resultCode, data);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Only a snackbar is shown; the client stays in place until the next teardown.
     */
    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        showSnackBar(coordinator_layout, "Login failed");
    }

    /**
     * onPause, onStop and onDestroy each tear down the Google client and log out of Facebook.
     * LoginManager.logOut clears the current access token, so the next Facebook login starts
     * without a cached session.
     */
    @Override
    public void onPause() {
        super.onPause();
        destroyGoogleClient();

        if (LoginManager.getInstance() != null) {
            LoginManager.getInstance().logOut();
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        destroyGoogleClient();
        if (LoginManager.getInstance() != null) {
            LoginManager.getInstance().logOut();
        }

    }

    @Override
    public void onStop() {
        super.onStop();
        destroyGoogleClient();
        if (LoginManager.getInstance() != null) {
            LoginManager.getInstance().logOut();
        }
    }

    /**
     * Stops auto-management against the current activity, then disconnects, and swallows any
     * exception. The field is not cleared, so onFragmentResume finds a disconnected client and
     * replaces it.
     */
    private void destroyGoogleClient() {
        if (mGoogleApiClient != null) {
            try {
                mGoogleApiClient.stopAutoManage(getActivity());
                mGoogleApiClient.disconnect();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
