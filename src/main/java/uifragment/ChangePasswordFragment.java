/*
 * Collects the old, new and confirmation passwords, checks them locally, and sends a
 * change-password request through Apiclient with this fragment as the callback. When that endpoint
 * succeeds, it shows a short snackbar. When the snackbar is dismissed, it calls
 * appInstance.backButtonClick, but only if BaseActivity.fragment still refers to this fragment.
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
 * Change password Screen
 */

public class ChangePasswordFragment extends BaseFragment implements View.OnClickListener {

    private EditText edit_old_password, edit_new_password, edit_confirm_password;
    private CoordinatorLayout coordinator_layout;

    public ChangePasswordFragment() {
        // Required empty public constructor
    }

    public static ChangePasswordFragment newInstance() {
        return new ChangePasswordFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_change_password, container, false);
        setupUI(rootView);
        coordinator_layout = (CoordinatorLayout) rootView.findViewById(R.id.coordinator_layout);
        edit_old_password = (EditText) rootView.findViewById(R.id.edit_old_password);
        edit_new_password = (EditText) rootView.findViewById(R.id.edit_new_password);
        edit_confirm_password = (EditText) rootView.findViewById(R.id.edit_confirm_password);
        FrameLayout save_btn_layout = (FrameLayout) rootView.findViewById(R.id.save_btn_layout);
        save_btn_layout.setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.save_btn_layout) {
            // Text is trimmed, so outer spaces never become part of a password and a field of only
            // spaces counts as empty.
            String oldPassword = edit_old_password.getText().toString().trim();
            String newPassword = edit_new_password.getText().toString().trim();
            String confirmPassword = edit_confirm_password.getText().toString().trim();

            // Emptiness is checked before the match, so empty new and confirmation fields show the
            // empty message, not the mismatch one.
            if (oldPassword.isEmpty() || newPassword.isEmpty()) {
                showSnackBar(coordinator_layout, getString(R.string.enter_valid_password));
            } else if (!newPassword.equals(confirmPassword)) {
                showSnackBar(coordinator_layout, getString(R.string.password_mismatch));
            } else {
                hideSoftKeyboard();
                // Only the old and new values are sent, each passed through Utility.md5Conversion;
                // the confirmation is used just for the comparison above, and the endpoint tag
                // identifies the reply.
                Apiclient.getInstance().changePassword(Utility.md5Conversion(oldPassword), Utility.md5Conversion(newPassword),
                        coordinator_layout, ChangePasswordFragment.this, APIRequestEndPoint.CHANGE_PASSWORD);
            }
        }
    }

    @Override
    public void onRequestSuccess(Object response_object, APIRequestEndPoint requestEndpointName) {
        // The base handler runs for every endpoint; only CHANGE_PASSWORD gets the extra handling
        // below.
        super.onRequestSuccess(response_object, requestEndpointName);
        if (requestEndpointName == APIRequestEndPoint.CHANGE_PASSWORD) {
            // Tell the user, then go back to the profile
            Snackbar.make(coordinator_layout, getString(R.string.password_change_success), Snackbar.LENGTH_SHORT)
                    .addCallback(new Snackbar.Callback() {
                        @Override
                        public void onDismissed(Snackbar snackbar, int event) {
                            // This check stops a late dismissal from acting once another screen
                            // has become current.
                            if (BaseActivity.fragment == ChangePasswordFragment.this) {
                                appInstance.backButtonClick();
                            }
                        }
                    }).show();
        }
    }

    @Override
    public void onFragmentResume() {
        try {
            // The title is set on each resume; a failure is printed and ignored.
            appInstance.setToolbarTitle(getString(R.string.change_password));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
