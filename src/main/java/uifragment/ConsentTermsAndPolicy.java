/*
 * Shows one policy text from BaseActivity.mGdprPolicyData as HTML. It picks privacy or terms by
 * comparing the current title string with the privacy resource string. The title is read when the
 * view is created and can be replaced later through consentClick. The text is filled only by
 * onFragmentResume, which also registers this fragment in AppConstants.mConsentResult, and
 * onDestroyView removes that registration only if it still points here.
 */
package uifragment;

import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.t2s.main.BaseActivity;
import com.t2s.main.R;

import model.GDPRProductPolicyDetails;

import utilities.AppConstants;
import utilities.ConsentResult;

/**
 * Terms and conditions / privacy policy of the GDPR policy data, chosen by the argument "what"
 */

public class ConsentTermsAndPolicy extends BaseFragment implements ConsentResult {

    /**
     * A display string used both as the toolbar title and to pick the policy.
     */
    private String what;
    private TextView content;
    private ScrollView scrollView;

    public static ConsentTermsAndPolicy newInstance() {
        return new ConsentTermsAndPolicy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_consent_terms_policy, container, false);
        parentLayout = (CoordinatorLayout) rootView.findViewById(R.id.parentLayout);
        scrollView = (ScrollView) rootView.findViewById(R.id.scrollView);
        content = (TextView) rootView.findViewById(R.id.content);
        Bundle bundle = getArguments();
        // Without arguments, or without a "what" entry, the terms string is used.
        what = bundle != null ? bundle.getString("what", getString(R.string.terms_service)) : getString(R.string.terms_service);
        return rootView;
    }

    // A terms/privacy link tapped in a consent view while this screen is on top shows that policy here
    @Override
    public void consentClick(String result) {
        what = result;
        onFragmentResume();
    }

    @SuppressWarnings("deprecation")
    private void showPolicy() {
        // Any value other than the privacy string, including an unexpected title, maps to the
        // terms policy.
        int policyId = what.equals(getString(R.string.privacy)) ? AppConstants.GDPR_POLICY_ID_PRIVACY : AppConstants.GDPR_POLICY_ID_TERMS;
        GDPRProductPolicyDetails policy = BaseActivity.mGdprPolicyData.get(policyId);
        // A missing policy, or a null or empty short description, shows a fixed fallback text.
        String html = (policy != null && policy.getShort_description() != null && !policy.getShort_description().isEmpty())
                ? policy.getShort_description() : "No Information Available";
        // Before Android N only the one-argument fromHtml exists; later versions use compact mode.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            content.setText(Html.fromHtml(html));
        } else {
            content.setText(Html.fromHtml(html, Html.FROM_HTML_MODE_COMPACT));
        }
        // Makes links inside the HTML respond to taps.
        content.setMovementMethod(LinkMovementMethod.getInstance());
        // A newly shown policy starts from the top.
        scrollView.smoothScrollTo(0, 0);
    }

    @Override
    public void onFragmentResume() {
        try {
            AppConstants.mConsentResult = this;
            appInstance.setToolbarTitle(what);
            showPolicy();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroyView() {
        // Clearing only its own registration leaves a newer registration by another screen intact.
        if (AppConstants.mConsentResult == this) {
            AppConstants.mConsentResult = null;
        }
        super.onDestroyView();
    }
}
