/*
 * Validates the typed email and sends a forgot-password request through Apiclient with this
 * fragment as the callback. When that endpoint succeeds, it shows a short snackbar. When the
 * snackbar is dismissed, it calls appInstance.backButtonClick, but only while
 * BaseActivity.fragment is still this fragment.
 */
package uifragment;

import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;

import apiinterface.Apiclient;

import com.t2s.main.BaseActivity;
import com.t2s.main.R;

import utilities.APIRequestEndPoint;
import utilities.Utility;

/**
 * Forgot password Screen: the server mails the account holder how to reset the password
 */

public class ForgotPasswordFragment extends BaseFragment implements View.OnClickListener {

    private EditText edit_email;
    private CoordinatorLayout coordinator_layout;

    public ForgotPasswordFragment() {
        // Required empty public constructor
    }

    public static ForgotPasswordFragment newInstance() {
        return new ForgotPasswordFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_forgot_password, container, false);
        setupUI(rootView);
        coordinator_layout = (CoordinatorLayout) rootView.findViewById(R.id.coordinator_layout);
        edit_email = (EditText) rootView.findViewById(R.id.edit_email);
        FrameLayout send_btn_lay = (FrameLayout) rootView.findViewById(R.id.send_btn_lay);
        send_btn_lay.setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.send_btn_lay) {
            // The email is trimmed first; an empty value or one that Utility.isValidMail rejects
            // shows the same message and sends nothing.
            String email = edit_email.getText().toString().trim();
            if (email.isEmpty() || !Utility.isValidMail(email)) {
                showSnackBar(coordinator_layout, getString(R.string.enter_valid_email));
            } else {
                // The keyboard is hidden only when a request actually goes out.
                hideSoftKeyboard();
                Apiclient.getInstance().forgotPassword(email, coordinator_layout, ForgotPasswordFragment.this, APIRequestEndPoint.FORGOT_PASSWORD);
            }
        }
    }

    @Override
    public void onRequestSuccess(Object response_object, APIRequestEndPoint requestEndpointName) {
        // Base handling runs for every endpoint before the FORGOT_PASSWORD check.
        super.onRequestSuccess(response_object, requestEndpointName);
        if (requestEndpointName == APIRequestEndPoint.FORGOT_PASSWORD) {
            // Tell the user, then go back to the login screen
            Snackbar.make(coordinator_layout, getString(R.string.forgot_password_success), Snackbar.LENGTH_SHORT)
                    .addCallback(new Snackbar.Callback() {
                        @Override
                        public void onDismissed(Snackbar snackbar, int event) {
                            // A dismissal after the user has left this screen does nothing.
                            if (BaseActivity.fragment == ForgotPasswordFragment.this) {
                                appInstance.backButtonClick();
                            }
                        }
                    }).show();
        }
    }

    @Override
    public void onFragmentResume() {
        try {
            // Only the toolbar title is set on resume; errors are printed and ignored.
            appInstance.setToolbarTitle(getString(R.string.forgot_password));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
