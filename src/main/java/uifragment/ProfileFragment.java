/*
 * Runs the signed-in user's profile screen. It fills the edit fields from GlobalPreferences, saves
 * edits, keeps a list of delivery addresses, toggles marketing consent, and offers GDPR actions:
 * export data, delete the saved card and delete the account. Each request goes through Apiclient
 * with an APIRequestEndPoint tag. Replies come back to onRequestSuccess or
 * onRequestErrorForUpdateUI, which branch on that tag. The static addressList is shared with
 * AddressListAdapter and is refilled on each GET_ADDRESS_LIST reply. When a profile update fails
 * and the phone field differs from the stored phone, the other fields are saved without the phone.
 * An OTP dialog then verifies the new number, and the phone is stored only on the CONFIRM_OTP
 * reply.
 */
package uifragment;

import adapter.AddressListAdapter;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputFilter;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.DecelerateInterpolator;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import apiinterface.Apiclient;

import com.google.gson.Gson;
import com.t2s.main.BaseActivity;
import com.t2s.main.R;

import database.DatabaseOperation;

import java.util.ArrayList;

import model.Address;
import model.AddressListResponse;
import model.GDPRExportCSV;
import model.GDPRUserConsentRequest;
import model.UserData;

import utilities.APIRequestEndPoint;
import utilities.AppConstants;
import utilities.DialogOptions;
import utilities.DividerItemDecorator;
import utilities.GlobalPreferences;
import utilities.Utility;

public class ProfileFragment extends BaseFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    private EditText  edit_fName, edit_lname, edit_email, edit_phone,edit_takeaway_number, otp;
    /**
     * Starts as "NO" and is overwritten by setText from the "remeber_payment" preference. It is
     * sent only in the fallback profile update in onRequestErrorForUpdateUI.
     */
    private String rememberPayment = "NO";
    private AddressListAdapter mAdapter;
    /**
     * These views, with otp, otpLayout and otpDialog, stay null until showOTPDialog binds them.
     * The GENERATE_OTP and CONFIRM_OTP branches of onRequestSuccess use them, and those requests
     * are only sent from that dialog.
     */
    private TextView sendOTP, confirmOTP, otpSentTo,allowMarketingText;
    private Switch allowMarketing;
    private LinearLayout otpLayout,cash_and_carry_phone_layout;
    private Dialog otpDialog;
    private View addressDivider;
    private ImageView advanceIcon;
    private RelativeLayout advanceOptionLayout,rl_delete_payment_details;
    private LinearLayout advanceOptionExpandLayout;
    /**
     * Created on each GENERATE_OTP success to lock the resend button. It is cancelled on
     * CONFIRM_OTP success or when the OTP dialog is cancelled.
     */
    private CountDownTimer countDownTimer;
    private NestedScrollView nestedScrollView;
    /**
     * Static, so its contents outlive this fragment instance. The adapter is built on it, and the
     * address-list reply clears and refills it in place rather than reassigning it.
     */
    public static ArrayList<Address> addressList = new ArrayList<>();
    /**
     * Set by deleteAddress and read when the DELETE_ADDRESS reply arrives, to find which row to
     * remove.
     */
    private int selectedPositionToDelete;


    public static ProfileFragment newInstance() {
        return new ProfileFragment();
    }

    /**
     * Blanks every session key, turns the marketing flag off and clears the user store list in the
     * database. Logout and a successful DELETE_ACCOUNT reply both call it before leaving the
     * screen. The "remeber_payment" key must match the key read in setText.
     */
    public static void resetUserData() {
        SharedPreferences.Editor preferencesEditor = BaseActivity.sharedPreferences.edit();
        preferencesEditor.putString("user_token", "");
        preferencesEditor.putString("email", "");
        preferencesEditor.putString("phone", "");
        preferencesEditor.putString("firstname", "");
        preferencesEditor.putString("surname", "");
        preferencesEditor.putString("customer_id", "");
        preferencesEditor.putString("remeber_payment", "");
        preferencesEditor.putBoolean("GDPR_OPT_SUBSCRIPTION", false);
        // commit writes synchronously, so the keys are already blank when the caller goes back
        // right after this method returns.
        preferencesEditor.commit();
        DatabaseOperation.getInstance().clearUserStoreList();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_profile, container, false);

        // setupUI runs before initialize, which binds the fields, fills them and starts the
        // profile request.
        setupUI(view);
        initialize(view);
        return view;
    }

    /**
     * Binds every view, then shows or hides fields by app type and login kind. It wires the click
     * listeners, fills the fields from preferences and attaches the adapter to the static address
     * list. Last, it starts the GET_PROFILE request behind a progress indicator.
     */
    private void initialize(View view) {
        FrameLayout save_btn_layout = (FrameLayout) view.findViewById(R.id.save_btn_layout);
        FrameLayout add_address_btn_layout = (FrameLayout) view.findViewById(R.id.add_address_btn_layout);
        edit_email = (EditText) view.findViewById(R.id.edit_email);
        edit_phone = (EditText) view.findViewById(R.id.edit_phone);
        edit_fName = (EditText) view.findViewById(R.id.edit_fname);
        edit_lname = (EditText) view.findViewById(R.id.edit_lname);
        cash_and_carry_phone_layout = (LinearLayout) view.findViewById(R.id.cash_and_carry_phone_layout);
        edit_takeaway_number = (EditText) view.findViewById(R.id.edit_takeaway_number);
        RelativeLayout rl_view_subscription = (RelativeLayout) view.findViewById(R.id.rl_view_subscription);
        rl_delete_payment_details = (RelativeLayout) view.findViewById(R.id.rl_delete_payment_details);
        RelativeLayout rl_export_data = (RelativeLayout) view.findViewById(R.id.rl_export_data);
        RelativeLayout rl_delete_my_account = (RelativeLayout) view.findViewById(R.id.rl_delete_my_account);
        allowMarketing = (Switch) view.findViewById(R.id.allowMarketingCheck);
        RelativeLayout rl_allowMarketing = (RelativeLayout) view.findViewById(R.id.rl_allowMarketing);
        addressDivider = (View) view.findViewById(R.id.addressDivider);
        TextView change_password = (TextView) view.findViewById(R.id.change_password);
        TextView logout = (TextView) view.findViewById(R.id.logout);
        View change_password_divider=(View)view.findViewById(R.id.change_password_divider);

        advanceOptionLayout = (RelativeLayout) view.findViewById(R.id.advanceOptionLayout);
        advanceOptionExpandLayout = (LinearLayout) view.findViewById(R.id.advanceOptionExpandLayout);
        advanceIcon = (ImageView) view.findViewById(R.id.advanceIcon);
        // The plus icon marks the collapsed state; the onClick toggle swaps it for the minus icon
        // while the section is showing.
        advanceIcon.setBackgroundResource(R.drawable.black_plus_icon);
        nestedScrollView = (NestedScrollView) view.findViewById(R.id.nestedScrollView);

        // Only the CASH_AND_CARRY app type shows the landline field. The save path reads that
        // field under the same test and sends null otherwise.
        if(GlobalPreferences.getString("app_type").equalsIgnoreCase("CASH_AND_CARRY"))
            cash_and_carry_phone_layout.setVisibility(View.VISIBLE);
        else
            cash_and_carry_phone_layout.setVisibility(View.GONE);

        advanceOptionLayout.setOnClickListener(this);

        change_password.setOnClickListener(this);
        logout.setOnClickListener(this);
        save_btn_layout.setOnClickListener(this);
        add_address_btn_layout.setOnClickListener(this);
        rl_view_subscription.setOnClickListener(this);
        rl_delete_payment_details.setOnClickListener(this);
        rl_export_data.setOnClickListener(this);
        rl_delete_my_account.setOnClickListener(this);
        rl_allowMarketing.setOnClickListener(this);
        // parentLayout is inherited. It must be bound before setText and the API calls below,
        // because snackbars and requests use it as their anchor.
        parentLayout = (CoordinatorLayout) view.findViewById(R.id.coordinator_layout);

        allowMarketingText=(TextView)view.findViewById(R.id.allow_marketing_text);
        if(GlobalPreferences.getString("app_type").equalsIgnoreCase("CASH_AND_CARRY"))
            allowMarketingText.setText(appInstance.getString(R.string.allow_marketing_text_cash_and_carry));
        else
            allowMarketingText.setText(String.format(appInstance.getString(R.string.allow_marketing_text), appInstance.getString(R.string.app_name)));


        // Social-login accounts have no password here, so the change-password row and its divider
        // are hidden.
        if (GlobalPreferences.getBoolean("is_social_login")) {
            change_password.setVisibility(View.GONE);
            change_password_divider.setVisibility(View.GONE);

        }
        // setText also re-attaches the marketing switch listener, so the switch is live from here
        // on.
        setText();


        RecyclerView addressListView = (RecyclerView) view.findViewById(R.id.addressList);

        // Uses whatever the static list already holds from an earlier load; the address-list reply
        // calls this again with fresh data.
        showHideHeaderDivider();

        mAdapter = new AddressListAdapter(addressList, this,false);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(appInstance);
        // Auto-measure with nested scrolling off lets the RecyclerView take the full height of its
        // rows inside the NestedScrollView, so the outer view does all the scrolling.
        mLayoutManager.setAutoMeasureEnabled(true);
        addressListView.setLayoutManager(mLayoutManager);

        addressListView.addItemDecoration(new DividerItemDecorator(ContextCompat.getDrawable(appInstance, R.drawable.divider)));

        addressListView.setAdapter(mAdapter);
        addressListView.setNestedScrollingEnabled(false);


        Utility.showProgress(appInstance);
        // The reply is handled in onRequestSuccess, which updates the user data and refills the
        // fields. An error containing "denied" clears the token and leaves the screen.
        Apiclient.getInstance().getProfile(parentLayout, ProfileFragment.this, APIRequestEndPoint.GET_PROFILE);


    }

    /**
     * Measures the view's full content height, then grows it from 1 pixel to that height over 300
     * ms. For a measured height of 240 the animated value runs 1 to 240. At the end the height is
     * set to WRAP_CONTENT so later content changes can resize it.
     */
    public static void expand(final View v) {
        v.measure(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        final int targetHeight = v.getMeasuredHeight();

        // The height is cut to 1 before the view becomes visible, so it does not appear at full
        // size for a frame before the animation starts.
        v.getLayoutParams().height = 1;
        v.setVisibility(View.VISIBLE);
        ValueAnimator anim = ValueAnimator.ofInt(1, targetHeight);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                // Each frame writes the animated value into the layout params. requestLayout is
                // needed for the new height to take effect.
                v.getLayoutParams().height = (int) animation.getAnimatedValue();
                v.requestLayout();
            }
        });

        anim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                v.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        anim.setDuration(300);
        anim.setInterpolator(new DecelerateInterpolator());

        anim.start();
    }

    /**
     * Shrinks the view from its current measured height to 0 over 300 ms and hides it at the end.
     * The params are left at 0 afterwards, and expand sets its own start height, so the two can
     * alternate.
     */
    public static void collapse(final View v) {

        int initialHeight = v.getMeasuredHeight();
        ValueAnimator anim = ValueAnimator.ofInt(initialHeight, 0);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                v.getLayoutParams().height = (int) animation.getAnimatedValue();
                v.requestLayout();
            }
        });

        anim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // GONE on finish takes the view out of layout entirely, not just at zero height.
                v.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        anim.setDuration(300);
        anim.setInterpolator(new DecelerateInterpolator());
        anim.start();
    }

    /**
     * Sends a marketing consent change for the current customer and store when the switch flips.
     * The stored GDPR_OPT_SUBSCRIPTION flag changes only when the OPT_IN_SUBSCRIPTION reply
     * succeeds, and it copies the switch state at that moment. If the promotion policy is not in
     * mGdprPolicyData, no request is sent and the stored flag is untouched.
     */
    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        if (compoundButton.getId() == R.id.allowMarketingCheck) {
            String customerId = GlobalPreferences.getString("customer_id");
            String storeId = Utility.getStoreId();
            // For example, switching on gives "OPT-IN" and switching off gives "OPT-OUT".
            String status = isChecked ? "OPT-IN" : "OPT-OUT";
            // Policy 3 is the marketing subscription consent
            if (BaseActivity.mGdprPolicyData.containsKey(AppConstants.GDPR_POLICY_ID_PROMOTION)) {
                GDPRUserConsentRequest consentRequest = new GDPRUserConsentRequest(customerId, storeId, status, Utility.getProductId(), BaseActivity.mGdprPolicyData.get(AppConstants.GDPR_POLICY_ID_PROMOTION).getId());
                String body = new Gson().toJson(consentRequest);
                Apiclient.getInstance().optInOptOutSubscriptions(this, false, APIRequestEndPoint.OPT_IN_SUBSCRIPTION, body);
            }
        }
    }

    @Override
    public void onBackPressed() {
        appInstance.backButtonClick();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.save_btn_layout:
                // All four values are trimmed, so input of only spaces counts as empty.
                String email = edit_email.getText().toString().trim(), fName = edit_fName.getText().toString().trim(), lName = edit_lname.getText().toString().trim(), phone = edit_phone.getText().toString().trim();

                String landline= null;
                if(GlobalPreferences.getString("app_type").equalsIgnoreCase("CASH_AND_CARRY"))
                    landline= edit_takeaway_number.getText().toString().trim();


                // All four checks run first. Only the first failure is then reported, in the order
                // email, first name, last name, phone. With an empty first name and a bad phone,
                // only the first-name message appears.
                boolean validEmail = true, validFname = true, validLname = true, validPhone = true;
                if (email.isEmpty() || !Utility.isValidMail(email)) {
                    validEmail = false;
                }
                if (fName.isEmpty()) {
                    validFname = false;
                }
                if (lName.isEmpty()) {
                    validLname = false;
                }
                if (!Utility.isValidPhone(phone)) {
                    validPhone = false;
                }

                if (!validEmail)
                    showSnackBar(parentLayout, getString(R.string.enter_valid_email));
                else if (!validFname) {
                    showSnackBar(parentLayout, getString(R.string.enter_valid_fname));
                } else if (!validLname) {
                    showSnackBar(parentLayout, getString(R.string.enter_valid_lname));
                } else if (!validPhone) {
                    showSnackBar(parentLayout, getString(R.string.enter_valid_phone));
                } else {

                    // The remember-payment argument is null here. If the update fails because the
                    // phone changed, the error handler resends with rememberPayment and no phone.
                    Apiclient.getInstance().updateProfile(email, fName, lName, phone,landline, null, parentLayout, ProfileFragment.this, APIRequestEndPoint.UPDATE_PROFILE);//Webservice for editing profile data.
                }
                break;

            case R.id.add_address_btn_layout:

                // At or above AppConstants.ADDRESS_LIMIT only an information dialog opens and no
                // add screen is pushed. For example, with the limit equal to the list size, the
                // dialog shows.
                if (addressList.size() >= AppConstants.ADDRESS_LIMIT) {
                    Utility.showConfirmDialog(appInstance, getString(R.string.address_add_limit_title), getString(R.string.address_add_limit_msg), getString(R.string.okay), "", false, DialogOptions.LEFT_BUTTON_GREEN, new Utility.DialogClick() {
                        @Override
                        public void onDialogPositiveClick() {

                        }

                        @Override
                        public void onDialogNegativeClick() {

                        }
                    });
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putString("FROM", getString(R.string.profile));
                    // The add screen gets the current count and the origin label through its
                    // arguments.
                    bundle.putInt("AddressSize", addressList.size());
                    AddAddressFragment addAddressFragment = AddAddressFragment.newInstance();
                    addAddressFragment.setArguments(bundle);
                    appInstance.addFragmentOnTop(addAddressFragment);
                }
                break;
            case R.id.change_password:
                ChangePasswordFragment changePasswordFragment = ChangePasswordFragment.newInstance();
                appInstance.addFragmentOnTop(changePasswordFragment);
                break;
            case R.id.logout:
                Utility.showConfirmDialog(appInstance, "Logout", getString(R.string.confirm_logout),
                        getString(R.string.no), getString(R.string.yes), true, DialogOptions.LEFT_BUTTON_GREEN, new Utility.DialogClick() {
                            @Override
                            public void onDialogPositiveClick() {
                                // The progress indicator stays up for 2000 ms before the session
                                // is cleared. resetUserData runs before onBackPressed, so the
                                // screen left behind already has blank session keys.
                                Utility.showProgress(BaseActivity.appInstance);

                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        appInstance.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                Utility.hideProgress();
                                                resetUserData();
                                                onBackPressed();
                                            }
                                        });
                                    }
                                }, 2000);

                            }

                            @Override
                            public void onDialogNegativeClick() {

                            }
                        });
                break;
            // Toggles the advanced options by visibility alone. On opening, a 250 ms delay gives
            // the new section a layout pass before scrolling. The scroll target is the scroll
            // view's own height, which NestedScrollView clamps to its scroll range.
            case R.id.advanceOptionLayout:
                if (advanceOptionExpandLayout.getVisibility() == View.GONE) {
                    advanceIcon.setBackgroundResource(R.drawable.black_minus_icon);
                    advanceOptionExpandLayout.setVisibility(View.VISIBLE);
                    nestedScrollView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            nestedScrollView.smoothScrollTo(0, nestedScrollView.getHeight());
                        }
                    }, 250);
                } else {
                    advanceIcon.setBackgroundResource(R.drawable.black_plus_icon);

                    advanceOptionExpandLayout.setVisibility(View.GONE);

                }
                break;

            case R.id.rl_delete_my_account:
                showDeleteAccount();
                break;
            case R.id.rl_view_subscription:
                SubscriptionsFragment subscriptionsFragment = SubscriptionsFragment.newInstance();
                BaseActivity.appInstance.addFragmentOnTop(subscriptionsFragment);
                break;

            case R.id.rl_export_data:

                exportCSVDialog();
                break;

            case R.id.rl_delete_payment_details:
                showDeletePaymentDialog();
                break;


            // Tapping the row flips the switch. setChecked fires onCheckedChanged, so the row and
            // the switch share one consent path.
            case R.id.rl_allowMarketing:
                if (allowMarketing.isChecked())
                    allowMarketing.setChecked(false);
                else
                    allowMarketing.setChecked(true);
                break;
        }
    }


    /**
     * Opens a full-screen, transparent-background dialog from export_csv_inflate, prefilled with
     * the stored email. The same layout is reused, relabelled, by the two delete dialogs below.
     */
    private void exportCSVDialog() {
        Dialog exportCsvDialog = Utility.getDialog(appInstance, R.layout.export_csv_inflate);
        exportCsvDialog.setCancelable(true);
        exportCsvDialog.setCanceledOnTouchOutside(true);

        Window window = exportCsvDialog.getWindow();
        if (window != null) {
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            window.setGravity(Gravity.CENTER);

        }
        exportCsvDialog.getWindow().getAttributes().windowAnimations = R.style.dialog_animation_bottom;
        exportCsvDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        exportCsvDialog.show();

        final CoordinatorLayout exportCSVLayout = (CoordinatorLayout) exportCsvDialog.findViewById(R.id.exportCSVLayout);
        final EditText exportEmailId = (EditText) exportCsvDialog.findViewById(R.id.exportEmailId);
        final TextView exportCSV = (TextView) exportCsvDialog.findViewById(R.id.exportCSV);
        final TextView cancelCSV = (TextView) exportCsvDialog.findViewById(R.id.cancelCSV);
        // The cursor is put after the prefilled email so the user can edit it at once.
        exportEmailId.setText(GlobalPreferences.getString(("email")));
        exportEmailId.setSelection(exportEmailId.getText().length());

        exportCSV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String emailId = exportEmailId.getText().toString();

                // The email must be non-empty and pass Utility.isValidMail. The request carries
                // the stored GDPR_ACCEPTED_CONSENT_ID and the action "EXPORT". The dialog closes
                // right after sending, and the result snackbar appears on the fragment's layout.
                if (!emailId.isEmpty() && Utility.isValidMail(emailId)) {
                    GDPRExportCSV gdprExportCSV =
                            new GDPRExportCSV(GlobalPreferences.getString(("GDPR_ACCEPTED_CONSENT_ID")), emailId, "EXPORT");
                    String body = new Gson().toJson(gdprExportCSV);
                    Apiclient.getInstance().exportORDelete(ProfileFragment.this, true, APIRequestEndPoint.EXPORT_CSV, body);
                    exportCsvDialog.dismiss();

                } else {
                    // An invalid email is reported on the dialog's own layout, so the message
                    // shows above the dialog, which stays open.
                    showSnackBar(exportCSVLayout,getString(R.string.enter_valid_email));
                }
            }
        });

        cancelCSV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exportCsvDialog.dismiss();
            }
        });

    }



    /**
     * Reuses the export layout as a yes/no confirmation: the email field is hidden and the title
     * and button are relabelled. Confirming closes the dialog, then asks the server to delete the
     * saved card. A successful reply hides the delete-card row.
     */
    private void showDeletePaymentDialog() {
        Dialog exportCsvDialog = Utility.getDialog(appInstance, R.layout.export_csv_inflate);
        exportCsvDialog.setCancelable(true);
        exportCsvDialog.setCanceledOnTouchOutside(true);

        Window window = exportCsvDialog.getWindow();
        if (window != null) {
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            window.setGravity(Gravity.CENTER);

        }
        exportCsvDialog.getWindow().getAttributes().windowAnimations = R.style.dialog_animation_bottom;
        exportCsvDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        exportCsvDialog.show();

        final EditText exportEmailId = (EditText) exportCsvDialog.findViewById(R.id.exportEmailId);
        final TextView exportCSV = (TextView) exportCsvDialog.findViewById(R.id.exportCSV);
        exportCSV.setText(appInstance.getString(R.string.delete));
        final TextView cancelCSV = (TextView) exportCsvDialog.findViewById(R.id.cancelCSV);
        TextView title = (TextView) exportCsvDialog.findViewById(R.id.title);
        title.setText(appInstance.getString(R.string.delete_saved_card_info));
        exportEmailId.setVisibility(View.GONE);

        exportCSV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                exportCsvDialog.dismiss();
                Apiclient.getInstance().deletePaymentDetails(true, ProfileFragment.this, APIRequestEndPoint.DELETE_PAYMENT);

            }
        });

        cancelCSV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exportCsvDialog.dismiss();
            }
        });
    }


    /**
     * Reuses the export layout as a typed confirmation. The request is sent only when the trimmed
     * input equals the upper-cased delete label. The request uses the stored email, not anything
     * typed.
     */
    private void showDeleteAccount() {
        Dialog exportCsvDialog = Utility.getDialog(appInstance, R.layout.export_csv_inflate);
        exportCsvDialog.setCancelable(true);
        exportCsvDialog.setCanceledOnTouchOutside(true);

        Window window = exportCsvDialog.getWindow();
        if (window != null) {
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            window.setGravity(Gravity.CENTER);

        }
        exportCsvDialog.getWindow().getAttributes().windowAnimations = R.style.dialog_animation_bottom;
        exportCsvDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        exportCsvDialog.show();

        final EditText exportEmailId = (EditText) exportCsvDialog.findViewById(R.id.exportEmailId);
        exportEmailId.setHint(appInstance.getString(R.string.delete).toUpperCase());
        // AllCaps upper-cases typed input. For a label of Delete, typing delete becomes DELETE and
        // matches the check below.
        InputFilter filter= new InputFilter.AllCaps();
        exportEmailId.setFilters(new InputFilter[] {filter});
        final TextView exportCSV = (TextView) exportCsvDialog.findViewById(R.id.exportCSV);
        exportCSV.setText(appInstance.getString(R.string.delete));
        final TextView cancelCSV = (TextView) exportCsvDialog.findViewById(R.id.cancelCSV);
        TextView title = (TextView) exportCsvDialog.findViewById(R.id.title);
        title.setText(appInstance.getString(R.string.delete_confirmation));
        final CoordinatorLayout exportCSVLayout = (CoordinatorLayout) exportCsvDialog.findViewById(R.id.exportCSVLayout);

        exportCSV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (exportEmailId.getText().toString().trim().equals(appInstance.getString(R.string.delete).toUpperCase())) {
                    // A successful DELETE_ACCOUNT reply clears the session and leaves the screen.
                    // Until then the dialog is closed but the user is still signed in.
                    GDPRExportCSV gdprExportCSV = new GDPRExportCSV(GlobalPreferences.getString(("GDPR_ACCEPTED_CONSENT_ID")), GlobalPreferences.getString("email")
                            , "DELETE");
                    String body = new Gson().toJson(gdprExportCSV);
                    Apiclient.getInstance().exportORDelete(ProfileFragment.this, true, APIRequestEndPoint.DELETE_ACCOUNT, body);
                    exportCsvDialog.dismiss();

                } else {
                    // A wrong word keeps the dialog open and shows the hint on its own layout.
                    showSnackBar(exportCSVLayout,getString(R.string.type_delete));
                }


            }
        });

        cancelCSV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exportCsvDialog.dismiss();
            }
        });
    }


    /**
     * Copies the stored profile values into the fields and caches the remember-payment setting. It
     * also sets the marketing switch and the delete-card row from stored flags. It runs once in
     * initialize and again after each GET_PROFILE reply.
     */
    private void setText() {
        edit_email.setText(GlobalPreferences.getString("email"));
        edit_fName.setText(GlobalPreferences.getString("firstname"));
        edit_lname.setText(GlobalPreferences.getString("surname"));
        edit_phone.setText(GlobalPreferences.getString("phone"));
        edit_takeaway_number.setText(GlobalPreferences.getString("landline"));
        rememberPayment = GlobalPreferences.getString("remeber_payment");


        // Detach the listener so restoring the saved state does not send a consent request
        allowMarketing.setOnCheckedChangeListener(null);
        if (GlobalPreferences.getBoolean("GDPR_OPT_SUBSCRIPTION"))
            allowMarketing.setChecked(true);
        else
            allowMarketing.setChecked(false);
        allowMarketing.setOnCheckedChangeListener(this);

        // The delete-card row shows only while IS_SAVED_CARD is true. The DELETE_PAYMENT reply
        // hides it again.
        if(GlobalPreferences.getBoolean("IS_SAVED_CARD"))
            rl_delete_payment_details.setVisibility(View.VISIBLE);
        else
            rl_delete_payment_details.setVisibility(View.GONE);

    }

    /**
     * On each resume the toolbar title is reset and the address list is requested again. The
     * adapter is refreshed at once with the current static list, so the old rows stay visible
     * until the reply refills them. Any exception is printed and otherwise ignored.
     */
    @Override
    public void onFragmentResume() {
        try {

            appInstance.setToolbarTitle(getString(R.string.profile));
            Apiclient.getInstance().getCustomerAddressList(false, parentLayout, ProfileFragment.this, APIRequestEndPoint.GET_ADDRESS_LIST);
            if (addressList != null) {
                mAdapter.notifyDataSetChanged();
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
     * Each tag is tested with its own if, so exactly one branch handles a given reply. Any
     * exception, such as a failed cast of result, is printed and leaves the screen unchanged.
     */
    @Override
    public void onRequestSuccess(Object result, APIRequestEndPoint fromCallback) {
        try {
            if (fromCallback == APIRequestEndPoint.UPDATE_PROFILE) {
                showSnackBar(parentLayout, getString(R.string.profile_update_success));
                // After a save, the profile is fetched again so the fields show the server's
                // values.
                Apiclient.getInstance().getProfile(parentLayout, ProfileFragment.this, APIRequestEndPoint.GET_PROFILE);
            }

            if (fromCallback == APIRequestEndPoint.GET_PROFILE) {
                // The reply's UserData goes to LoginFragment.UpdateUserData first. setText then
                // reads the fields back from GlobalPreferences.
                LoginFragment.UpdateUserData((UserData) result);
                setText();
            }

            if (fromCallback == APIRequestEndPoint.GET_ADDRESS_LIST) {
                AddressListResponse response = (AddressListResponse) result;
                // Clearing and refilling in place keeps the same static list the adapter was built
                // on. A null or empty data list leaves the list empty.
                addressList.clear();
                if (response.getData() != null && response.getData().size() > 0) {
                    addressList.addAll(response.getData());
                }
                // address_list_size is updated with the new count on every reload.
                GlobalPreferences.putInt("address_list_size", addressList.size());
                showHideHeaderDivider();
                mAdapter.notifyDataSetChanged();

                // AddAddressFragment leaves this static flag set after an add or edit. It is
                // compared with the add_address label to pick the message, then reset to "" so the
                // message shows only once.
                String isAddressUpdated = AddAddressFragment.IS_ADDRESS_ADDED_OR_UPDATED;
                if (!isAddressUpdated.isEmpty()) {
                    if (isAddressUpdated.equalsIgnoreCase(getString(R.string.add_address)))
                        showSnackBar(parentLayout, "Address added successfully");
                    else
                        showSnackBar(parentLayout, "Address updated successfully");

                    AddAddressFragment.IS_ADDRESS_ADDED_OR_UPDATED = "";
                }


            }

            if (fromCallback == APIRequestEndPoint.MAKE_PRIMARY) {
                // Index 0 is marked primary because the only MAKE_PRIMARY request in this code is
                // sent for element 0 after the primary address was deleted.
                addressList.get(0).setIs_primary("YES");
                mAdapter.notifyDataSetChanged();
            }
            if (fromCallback == APIRequestEndPoint.DELETE_ADDRESS) {

                // If the deleted address was the chosen delivery address, the stored
                // delivery_address_id is reset to 0.
                if (GlobalPreferences.getInt("delivery_address_id") == addressList.get(selectedPositionToDelete).getId()) {
                    GlobalPreferences.putInt("delivery_address_id", 0);
                }

                // The primary flag is read before the row is removed. For example, deleting the
                // primary address at position 0 of three leaves two rows and sends
                // updatePrimaryAddress for the new first row; its MAKE_PRIMARY reply then marks
                // that row YES.
                boolean isPrimaryAddress = addressList.get(selectedPositionToDelete).getIs_primary().equalsIgnoreCase("YES");
                addressList.remove(selectedPositionToDelete);
                mAdapter.notifyDataSetChanged();

                if (addressList.size() > 0) {
                    // The first remaining address becomes primary when the primary one was deleted
                    if (isPrimaryAddress) {
                        Apiclient.getInstance().updatePrimaryAddress(String.valueOf(addressList.get(0).getId()), parentLayout, ProfileFragment.this, APIRequestEndPoint.MAKE_PRIMARY);

                    }
                    addressDivider.setVisibility(View.VISIBLE);
                    GlobalPreferences.putInt("address_list_size", addressList.size());

                } else {
                    GlobalPreferences.putInt("address_list_size", 0);

                    addressDivider.setVisibility(View.GONE);

                }

                showSnackBar(parentLayout, getString(R.string.address_deleted));


            }


            // Reveals the code field and confirm button, and locks the resend button for 30 s with
            // 1 s ticks. The label shows whole seconds by integer division: 29,999 ms remaining
            // shows 29.
            if (fromCallback == APIRequestEndPoint.GENERATE_OTP) {
                confirmOTP.setVisibility(View.VISIBLE);
                otpSentTo.setText(String.format(appInstance.getString(R.string.otp_sent_to), edit_phone.getText().toString()));
                otpLayout.setVisibility(View.VISIBLE);
                sendOTP.setText(getString(R.string.resend));
                sendOTP.setEnabled(false);

                countDownTimer = new CountDownTimer(30000, 1000) {
                    public void onTick(long millisUntilFinished) {

                        // isAdded guards getString, which needs the fragment attached. The timer
                        // can keep ticking after the user leaves the screen.
                        if (isAdded())
                            sendOTP.setText(String.format(getString(R.string.resend_in), "" + millisUntilFinished / 1000));

                    }

                    public void onFinish() {
                        if (isAdded()) {
                            sendOTP.setEnabled(true);
                            sendOTP.setText(getString(R.string.resend));
                        }
                    }
                }.start();

            }

            if (fromCallback == APIRequestEndPoint.CONFIRM_OTP) {
                // The confirm button stays hidden until GENERATE_OTP succeeds, and that is also
                // where the timer is created, so it exists by the time this reply arrives.
                countDownTimer.cancel();
                if (otpDialog != null && otpDialog.isShowing()) {
                    otpDialog.dismiss();
                }
                // Only now is the phone field's value written into preferences. The earlier
                // fallback update left the phone out.
                GlobalPreferences.putString("phone", edit_phone.getText().toString());
                showSnackBar(parentLayout, getString(R.string.otp_success_msg));


            }


            if (fromCallback == APIRequestEndPoint.OPT_IN_SUBSCRIPTION) {

                // Stores the switch state as it is when the reply arrives.
                GlobalPreferences.putBoolean("GDPR_OPT_SUBSCRIPTION", allowMarketing.isChecked());
            }

            if (fromCallback == APIRequestEndPoint.EXPORT_CSV) {

                showSnackBar(parentLayout, appInstance.getString(R.string.csv_response));
            }

            if (fromCallback == APIRequestEndPoint.DELETE_PAYMENT) {
                rl_delete_payment_details.setVisibility(View.GONE);
                showSnackBar(parentLayout, appInstance.getString(R.string.delete_payment_success));
            }

            if (fromCallback == APIRequestEndPoint.DELETE_ACCOUNT) {
                // Clears the session the same way as logout, then leaves the screen.
                resetUserData();
                appInstance.backButtonClick();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * super runs first for any shared error handling; the branches below add screen-specific
     * handling. An UPDATE_PROFILE failure with a changed phone takes the OTP route. Any other
     * UPDATE_PROFILE failure shows the server text, and CONFIRM_OTP failures show on the code
     * field. A GET_PROFILE error containing "denied" clears the token and leaves.
     */
    @Override
    public void onRequestErrorForUpdateUI(APIRequestEndPoint callbackRequest, String error) {
        super.onRequestErrorForUpdateUI(callbackRequest, error);
        // The phone fallback applies only when the trimmed phone field differs from the stored
        // phone. An unchanged phone falls through to the plain error snackbar.
        if (callbackRequest.equals(APIRequestEndPoint.UPDATE_PROFILE) && !edit_phone.getText().toString().trim().equals(GlobalPreferences.getString("phone"))) {

            String landline= null;
            if(GlobalPreferences.getString("app_type").equalsIgnoreCase("CASH_AND_CARRY"))
                landline= edit_takeaway_number.getText().toString().trim();

            // Save the other fields without the phone, then verify the new phone number by OTP
            Apiclient.getInstance().updateProfile(edit_email.getText().toString(), edit_fName.getText().toString(), edit_lname.getText().toString(), null,landline, rememberPayment, parentLayout, ProfileFragment.this, APIRequestEndPoint.NO_CALLBACK);//Webservice for editing profile data.
            showOTPDialog();
        } else if (callbackRequest == APIRequestEndPoint.UPDATE_PROFILE) {
            showSnackBar(parentLayout, error);
        } else if (callbackRequest == APIRequestEndPoint.CONFIRM_OTP) {
            otp.setError(error);
        } else if (callbackRequest == APIRequestEndPoint.GET_PROFILE) {
            // The session is treated as rejected by a substring match on the error text. Only the
            // token is blanked, not the other user keys.
            if (error.contains("denied")) {
                GlobalPreferences.putString("user_token", "");
                appInstance.backButtonClick();
            }
        } else if (callbackRequest == APIRequestEndPoint.EXPORT_CSV) {
            showSnackBar(parentLayout, appInstance.getString(R.string.csv_error_response));

        } else if (callbackRequest == APIRequestEndPoint.DELETE_PAYMENT) {
            showSnackBar(parentLayout, appInstance.getString(R.string.gdpr_error_msg));


        }
    }

    /**
     * Remembers the row index for the DELETE_ADDRESS reply, then sends that address's id. The row
     * stays in the list until the server confirms.
     */
    @Override
    public void deleteAddress(int pos) {
        selectedPositionToDelete = pos;
        Apiclient.getInstance().deleteAddress(String.valueOf(addressList.get(pos).getId()), parentLayout, ProfileFragment.this, APIRequestEndPoint.DELETE_ADDRESS);
    }

    /**
     * Each call builds a new dialog and rebinds the shared OTP fields, so reply handlers always
     * update the latest dialog. It opens with only the send button and the target number shown.
     * Sending asks the server for a code, and confirming submits the code with the phone field's
     * current value.
     */
    private void showOTPDialog() {
        otpDialog = Utility.getDialog(BaseActivity.appInstance, R.layout.inflate_otp_dialog);
        otpDialog.setCancelable(true);
        otpDialog.setCanceledOnTouchOutside(true);
        otpDialog.getWindow().getAttributes().windowAnimations = R.style.dialog_animation_bottom;
        otpDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        otpDialog.show();

        final CoordinatorLayout coordinatorLayout = (CoordinatorLayout) otpDialog.findViewById(R.id.confirmOTPCoordinatorLayout);
        confirmOTP = (TextView) otpDialog.findViewById(R.id.confirmOTP);
        otpSentTo = (TextView) otpDialog.findViewById(R.id.otpSentTo);
        otpLayout = (LinearLayout) otpDialog.findViewById(R.id.otpLayout);
        otp = (EditText) otpDialog.findViewById(R.id.otp);
        sendOTP = (TextView) otpDialog.findViewById(R.id.sendOTP);

        confirmOTP.setVisibility(View.GONE);
        otpSentTo.setText(String.format(getString(R.string.otp_will_be_sent_to), edit_phone.getText().toString()));
        otpLayout.setVisibility(View.GONE);
        sendOTP.setText(getString(R.string.send));

        // Cancelling by back or an outside tap stops the resend timer as well, so it does not keep
        // running after the dialog is gone.
        otpDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                otpDialog.dismiss();

                if (countDownTimer != null)
                    countDownTimer.cancel();
            }
        });


        sendOTP.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utility.showProgress(BaseActivity.appInstance);


                // The number is read from the profile field at click time, so it matches what the
                // profile save tried to store.
                Apiclient.getInstance().generateOTP(edit_phone.getText().toString(), coordinatorLayout, ProfileFragment.this, APIRequestEndPoint.GENERATE_OTP);

            }
        });

        confirmOTP.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only emptiness is checked here; the server judges whether the code is right and
                // its error appears on this field.
                if (!otp.getText().toString().isEmpty()) {

                    Utility.showProgress(BaseActivity.appInstance);

                    Apiclient.getInstance().confirmOTP(edit_phone.getText().toString(), otp.getText().toString(), coordinatorLayout, ProfileFragment.this, APIRequestEndPoint.CONFIRM_OTP);

                } else {
                    otp.setError(getString(R.string.otp_error));
                }
            }
        });


    }

    /**
     * Shows the divider above the address list only while the list has at least one entry. The
     * delete branch sets it directly with the same rule.
     */
    private void showHideHeaderDivider() {
        if (addressList.size() > 0) {
            addressDivider.setVisibility(View.VISIBLE);

        } else {
            addressDivider.setVisibility(View.GONE);

        }
    }
}
