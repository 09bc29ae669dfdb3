/*
 * Builds a consent view with a terms checkbox and a contact-permission checkbox, records the
 * policy ids the user ticks, and sends opt-in requests for them. getConsentView must run before
 * any click, since onClick reads the check_agree_terms field it sets. Policy text and ids come
 * from the shared BaseActivity.mGdprPolicyData map keyed by AppConstants policy ids, and ticked
 * boxes add entries to consentIds, which is handed to the callback on agree. updateUserConsent
 * takes such a map and posts one request per policy found in it through Apiclient.
 */
package adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import apiinterface.Apiclient;

import com.google.gson.Gson;
import com.t2s.main.BaseActivity;
import com.t2s.main.R;

import java.util.HashMap;

import model.GDPRUserConsentRequest;

import uifragment.BaseFragment;
import uifragment.ConsentTermsAndPolicy;
import uifragment.LoginFragment;
import uifragment.SignUpFragment;

import utilities.APIRequestEndPoint;
import utilities.AppConstants;
import utilities.GDPRConcentCallback;
import utilities.GlobalPreferences;
import utilities.Utility;

public class GDPRConsentView implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    private Context context;
    private LayoutInflater inflater;
    private GDPRConcentCallback gdprConcentCallback;
    /**
     * Maps an AppConstants policy key to the id that mGdprPolicyData holds for it; the same map
     * object is handed to onAgreeConcents, so later ticks still change what the callback holds.
     */
    private HashMap<Integer, Integer> consentIds = new HashMap<>();
    private boolean isShowPromotion, isShowTerms;
    private CheckBox check_agree_terms;

    public GDPRConsentView(Context context, GDPRConcentCallback gdprConcentCallback, boolean isShowPromotion, boolean isShowTerms) {
        this.context = context;
        this.gdprConcentCallback = gdprConcentCallback;
        this.isShowPromotion = isShowPromotion;
        this.isShowTerms = isShowTerms;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        consentIds.clear();
    }


    /**
     * Inflates a new view on each call and points check_agree_terms at the newest checkbox, so
     * onClick always reads the most recent view.
     */
    public View getConsentView() {
        View accept_terms_contact = inflater.inflate(R.layout.accept_terms_contact, null);

        TextView txt_title_terms = accept_terms_contact.findViewById(R.id.txt_title_terms);
        TextView txt_terms_content = accept_terms_contact.findViewById(R.id.txt_terms_content);
        TextView txt_title_contact = accept_terms_contact.findViewById(R.id.txt_title_contact);
        TextView txt_contact = accept_terms_contact.findViewById(R.id.txt_contact);
        TextView txt_cancel_click = accept_terms_contact.findViewById(R.id.txt_cancel_click);
        TextView txt_agree_click = accept_terms_contact.findViewById(R.id.txt_agree_click);

        check_agree_terms = accept_terms_contact.findViewById(R.id.check_agree_terms);

        TextView txt_accept_terms_privacy = accept_terms_contact.findViewById(R.id.txt_accept_terms_privacy);

        CheckBox check_contact_permission = accept_terms_contact.findViewById(R.id.check_contact_permission);

        LinearLayout ll_privacy_layout = accept_terms_contact.findViewById(R.id.ll_privacy_layout);
        LinearLayout ll_terms_layout = accept_terms_contact.findViewById(R.id.ll_terms_layout);
        // Falls back to fixed English labels when the policy data has no entry for that policy.
        if (BaseActivity.mGdprPolicyData.containsKey(AppConstants.GDPR_POLICY_ID_TERMS)) {
            txt_terms_content.setText(BaseActivity.mGdprPolicyData.get(AppConstants.GDPR_POLICY_ID_TERMS).getShort_description());
        } else {
            txt_terms_content.setText("Terms and Conditions");

        }

        if (BaseActivity.mGdprPolicyData.containsKey(AppConstants.GDPR_POLICY_ID_PRIVACY)) {
            txt_contact.setText(BaseActivity.mGdprPolicyData.get(AppConstants.GDPR_POLICY_ID_PRIVACY).getShort_description());
        } else {
            txt_contact.setText("Privacy Policy");
        }

        String agreeTerms = context.getString(R.string.agree_terms);

        // Underline and link the terms part and the privacy part of the agreement text
        txt_accept_terms_privacy.setText(agreeTerms, TextView.BufferType.SPANNABLE);
        Spannable mySpannable = (Spannable) txt_accept_terms_privacy.getText();
        // The spans use fixed character offsets into the agree_terms string, 15 to 33 and 38 to
        // its end, so those parts of the string resource must keep those positions.
        mySpannable.setSpan(new UnderlineSpan(), 15, 33, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        mySpannable.setSpan(new UnderlineSpan(), 38, agreeTerms.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Closes the consent view first. If the current fragment is already ConsentTermsAndPolicy,
        // it reports the choice through AppConstants.mConsentResult instead of pushing another
        // copy; otherwise it opens one.
        ClickableSpan clickableSpanTerms = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                GDPRConsentView.this.gdprConcentCallback.onCancelConcentView();
                if (BaseActivity.fragment instanceof ConsentTermsAndPolicy) {
                    if (AppConstants.mConsentResult != null)
                        AppConstants.mConsentResult.consentClick(context.getString(R.string.terms_service));
                } else
                    callConsentView(context.getString(R.string.terms_service));

            }
        };

        ClickableSpan clickableSpanPrivacy = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                GDPRConsentView.this.gdprConcentCallback.onCancelConcentView();
                if (BaseActivity.fragment instanceof ConsentTermsAndPolicy) {
                    if (AppConstants.mConsentResult != null)
                        AppConstants.mConsentResult.consentClick(context.getString(R.string.privacy));
                } else
                    callConsentView(context.getString(R.string.privacy));
            }
        };

        mySpannable.setSpan(clickableSpanTerms, 15, 33, 0);
        mySpannable.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.agreeBtnColor)), 15, 33, 0);

        // The clickable privacy span ends at 51, while its colour and underline run to the end of
        // the string.
        mySpannable.setSpan(clickableSpanPrivacy, 38, 51, 0);
        mySpannable.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.agreeBtnColor)), 38, agreeTerms.length(), 0);
        // Without LinkMovementMethod the ClickableSpans would not receive taps.
        txt_accept_terms_privacy.setMovementMethod(LinkMovementMethod.getInstance());
        txt_cancel_click.setOnClickListener(this);
        txt_agree_click.setOnClickListener(this);
        check_agree_terms.setOnCheckedChangeListener(this);
        check_contact_permission.setOnCheckedChangeListener(this);
        return accept_terms_contact;
    }


    @Override
    public void onClick(View view) {
        // Agree goes ahead only with the terms box ticked, otherwise an alert is shown; the
        // contact-permission box is optional.
        switch (view.getId()) {
            case R.id.txt_cancel_click:
                gdprConcentCallback.onCancelConcent();
                return;
            case R.id.txt_agree_click:
                if (!check_agree_terms.isChecked())
                    Utility.alertDialogShow(context, BaseActivity.appInstance.getString(R.string.accept_terms));
                else
                    gdprConcentCallback.onAgreeConcents(consentIds);
                return;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        compoundButton.setChecked(isChecked);
        switch (compoundButton.getId()) {
            case R.id.check_agree_terms:
                // Ticking adds an entry only when the policy data has that policy, so terms ticked
                // with no terms policy loaded still passes the agree check but leaves no terms id
                // in the map.
                if (isChecked) {
                    if (BaseActivity.mGdprPolicyData.containsKey(AppConstants.GDPR_POLICY_ID_TERMS))
                        consentIds.put(AppConstants.GDPR_POLICY_ID_TERMS, BaseActivity.mGdprPolicyData.get(AppConstants.GDPR_POLICY_ID_TERMS).getId());
                } else
                    consentIds.remove(AppConstants.GDPR_POLICY_ID_TERMS);
                return;
            case R.id.check_contact_permission:
                if (isChecked) {
                    if (BaseActivity.mGdprPolicyData.containsKey(AppConstants.GDPR_POLICY_ID_PROMOTION))
                        consentIds.put(AppConstants.GDPR_POLICY_ID_PROMOTION, BaseActivity.mGdprPolicyData.get(AppConstants.GDPR_POLICY_ID_PROMOTION).getId());
                } else
                    consentIds.remove(AppConstants.GDPR_POLICY_ID_PROMOTION);
                return;
        }
    }

    /**
     * For each policy key present with a positive id, builds a GDPRUserConsentRequest from
     * customer id, store id, "OPT-IN", product id and that id, serialises it with Gson and posts
     * it. Only the terms request uses isShowProgress; the promotion request passes false.
     */
    public void updateUserConsent(boolean isShowProgress, BaseFragment baseFragment, HashMap<Integer, Integer> consentIds) {
        boolean isAnyAPICall = false;
        if (consentIds.containsKey(AppConstants.GDPR_POLICY_ID_TERMS)) {
            int consentId = consentIds.get(AppConstants.GDPR_POLICY_ID_TERMS);
            if (consentId > 0) {
                String customerId = GlobalPreferences.getString("customer_id");
                String storeId = Utility.getStoreId();
                int applicationId = Utility.getProductId();
                GDPRUserConsentRequest gdprRequest = new GDPRUserConsentRequest(customerId,
                        storeId, "OPT-IN", applicationId, consentId);
                String request = new Gson().toJson(gdprRequest);
                Apiclient.getInstance().optInOptOutSubscriptions(baseFragment, isShowProgress, APIRequestEndPoint.OPT_IN_TERMS, request);
                // After the terms request, backButtonClick is called twice when the caller is
                // ConsentTermsAndPolicy.
                if (baseFragment instanceof ConsentTermsAndPolicy) {
                    BaseActivity.appInstance.backButtonClick();
                    BaseActivity.appInstance.backButtonClick();
                }
            }
            // Set whenever the key is present, even when the id is not positive, so then no
            // request is sent yet the final branch is skipped.
            isAnyAPICall = true;
        }

        if (consentIds.containsKey(AppConstants.GDPR_POLICY_ID_PROMOTION)) {
            int consentId = consentIds.get(AppConstants.GDPR_POLICY_ID_PROMOTION);
            if (consentId > 0) {
                String customerId = GlobalPreferences.getString("customer_id");
                String storeId = Utility.getStoreId();
                int applicationId = Utility.getProductId();
                GDPRUserConsentRequest gdprUserConsentRequest = new GDPRUserConsentRequest(customerId, storeId, "OPT-IN", applicationId,
                        consentId);
                String request = new Gson().toJson(gdprUserConsentRequest);
                Apiclient.getInstance().optInOptOutSubscriptions(baseFragment, false, APIRequestEndPoint.OPT_IN_SUBSCRIPTION, request);
            }
            isAnyAPICall = true;
        }

        // When the map has neither key, the progress is hidden and backButtonClick runs once for
        // LoginFragment and twice for SignUpFragment.
        if (!isAnyAPICall) {
            Utility.hideProgress();
            if (baseFragment instanceof LoginFragment || baseFragment instanceof SignUpFragment) {
                BaseActivity.appInstance.backButtonClick();
                if (baseFragment instanceof SignUpFragment)
                    BaseActivity.appInstance.backButtonClick();
            }
        }

    }

    /**
     * Opens ConsentTermsAndPolicy on top, passing the tapped label under the "what" argument.
     */
    private void callConsentView(String from) {
        ConsentTermsAndPolicy consentTermsAndPolicy = ConsentTermsAndPolicy.newInstance();
        Bundle bundle = new Bundle();
        bundle.putString("what", from);
        consentTermsAndPolicy.setArguments(bundle);
        BaseActivity.appInstance.addFragmentOnTop(consentTermsAndPolicy);
    }
}
