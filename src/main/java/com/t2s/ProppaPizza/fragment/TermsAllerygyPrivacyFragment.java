/*
 * Shows an in-app HTML information page chosen by the "what" argument and turns the page's links
 * into in-app actions. initialiazeControls must run first: it reads the store details from
 * GlobalPreferences, reads "what" from the fragment arguments and finds the views.
 * onFragmentResume then picks the HTML by comparing what with the allergy-info string. It hands
 * that HTML to setTextViewHTML, which swaps each URLSpan for a ClickableSpan through
 * makeLinkClickable. A tapped link is routed by substring to the contact-us screen, a re-render,
 * live chat, an email chooser, the browser or a phone call. The phoneNumber field carries the
 * number from the click handler to callToTakeAway, including when the call waits for permission.
 */
package com.t2s.ProppaPizza.fragment;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.CoordinatorLayout;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.t2s.ProppaPizza.R;
import com.t2s.main.BaseActivity;

import uifragment.BaseFragment;

import utilities.GlobalPreferences;
import utilities.PermissionCallback;
import utilities.PermissionUtils;
import utilities.Utility;

public class TermsAllerygyPrivacyFragment extends BaseFragment {
    View rootView;

    /**
     * Of these, what selects the page to render and phone is matched against tapped link URLs.
     */
    String host, storeName, doorNumber, street, town, city, postcode, what, phone, portal;

    private TextView content;

    private ScrollView scrollView;

    /**
     * A fixed number matched against link URLs in the click handler; it is checked before the
     * store phone.
     */
    private static String datmanPhone = "01632960001";
    /**
     * Written by the click handler before the permission check and read by callToTakeAway. This
     * lets a call made later from the permission callback dial the number that was tapped.
     */
    String phoneNumber = "";

    /**
     * No arguments are attached here; the caller must supply a Bundle containing "what", because
     * initialiazeControls reads it from getArguments().
     */
    public static TermsAllerygyPrivacyFragment newInstance() {
        TermsAllerygyPrivacyFragment termsAllerygyPrivacyFragment = new TermsAllerygyPrivacyFragment();
        return termsAllerygyPrivacyFragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment's container attaches the returned view
        // itself.
        rootView = inflater.inflate(R.layout.fragment_terms_alergy_privacy, container, false);
        initialiazeControls();
        return rootView;
    }

    private void initialiazeControls() {
        scrollView = (ScrollView) rootView.findViewById(R.id.scrollView);
        // Fills the parentLayout field inherited from BaseFragment.
        parentLayout = (CoordinatorLayout) rootView.findViewById(R.id.parentLayout);
        storeName = GlobalPreferences.getString("takeawayname");
        host = GlobalPreferences.getString("takeawayhost");
        doorNumber = GlobalPreferences.getString("number");
        street = GlobalPreferences.getString("street");
        town = GlobalPreferences.getString("town");
        city = GlobalPreferences.getString("city");
        postcode = GlobalPreferences.getString("store_postcode");
        phone = GlobalPreferences.getString("store_phone");
        portal = GlobalPreferences.getString("Touch2Success");
        content = (TextView) rootView.findViewById(R.id.content);
        Bundle bundle = getArguments();
        // Only read later in onFragmentResume, which decides from it what HTML to render.
        what = bundle.getString("what");
    }

    @SuppressWarnings("deprecation")
    protected void setTextViewHTML(TextView text, String html) {
        CharSequence sequence;
        // The single-argument fromHtml is the only form before API 24. From N on,
        // FROM_HTML_MODE_COMPACT separates block elements with single line breaks.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            sequence = Html.fromHtml(html);
        } else {
            sequence = Html.fromHtml(html, Html.FROM_HTML_MODE_COMPACT);
        }
        // Copied into a mutable builder so its link spans can be replaced in place.
        SpannableStringBuilder strBuilder = new SpannableStringBuilder(sequence);
        // Querying the whole text range returns every link in the rendered HTML.
        URLSpan[] urls = strBuilder.getSpans(0, sequence.length(), URLSpan.class);
        for (final URLSpan currentSpan : urls) {
            makeLinkClickable(strBuilder, currentSpan);
        }
        text.setText(strBuilder);
        // Without LinkMovementMethod the TextView does not pass touches to ClickableSpan.onClick,
        // and the links would do nothing.
        text.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Places a ClickableSpan over the same start, end and flags as the link, then removes the
     * URLSpan so only the custom routing reacts to a tap.
     */
    protected void makeLinkClickable(SpannableStringBuilder strBuilder, final URLSpan span) {
        int start = strBuilder.getSpanStart(span);
        int end = strBuilder.getSpanEnd(span);
        int flags = strBuilder.getSpanFlags(span);
        ClickableSpan clickable = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                String url = span.getURL();
                // Branches are tested in this order with contains, so order decides the route. For
                // example, the allergy page's "contactus.php#nav" opens ContactUsFragment, and
                // "/support/start.php?phone=..." reaches the live-chat branch before the phone
                // branch is ever tested.
                if (url.contains("contactus.php")) {
                    BaseActivity.appInstance.addFragmentOnTop(com.t2s.ProppaPizza.fragment.ContactUsFragment.newInstance());
                } else if (url.contains("privacy-policy.php")) {
                    // Changing what and calling onFragmentResume re-renders this same fragment;
                    // any value other than the allergy-info string renders the placeholder text.
                    what = appInstance.getString(R.string.privacy);
                    onFragmentResume();
                } else if (url.contains("support/start.php") || url.contains("livechat")) {
                    // Empties the live_chat_order_id preference before starting chat.
                    GlobalPreferences.putString("live_chat_order_id", "");
                    Utility.startLiveChat();
                } else if (Utility.isValidMail(url)) {
                    try {
                        Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                        intent.setType("text/plain");
                        // The whole URL string becomes the single recipient address.
                        intent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{url});
                        intent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Support");
                        intent.putExtra(android.content.Intent.EXTRA_TEXT, "Greetings");
                        startActivity(Intent.createChooser(intent, ""));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if ((url.contains("http://") || url.contains("https://"))) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (url.contains(datmanPhone) || url.contains(phone)) {
                    try {
                        System.out.println("email validation:::" + Utility.isValidMail(url));
                        if (url.contains(datmanPhone)) {
                            phoneNumber = datmanPhone;
                        } else {
                            phoneNumber = phone;
                        }
                        // If the permission is already granted, the call is placed at once.
                        // Otherwise mPermissionCallback places it after the user grants it, using
                        // the phoneNumber set above.
                        PermissionUtils permissionUtils = new PermissionUtils(TermsAllerygyPrivacyFragment.this, mPermissionCallback);
                        if (permissionUtils.isPhoneCallPermissionAdded()) {
                            callToTakeAway();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }
        };
        // Reusing the original flags keeps the new span's behaviour at its edges the same as the
        // link's.
        strBuilder.setSpan(clickable, start, end, flags);
        strBuilder.removeSpan(span);
    }

    PermissionCallback mPermissionCallback = new PermissionCallback() {
        @Override
        public void permissionOkClick() {
            callToTakeAway();
        }
    };

    /**
     * ACTION_CALL dials straight away, unlike ACTION_DIAL, so it only runs once the call
     * permission has been checked by PermissionUtils.
     */
    private void callToTakeAway() {
        PackageManager packageManager = getActivity().getPackageManager();
        // Devices without telephony get a toast instead of an intent that no app could handle.
        if (packageManager.hasSystemFeature(PackageManager.FEATURE_TELEPHONY)) {
            // Device is able to place phone calls
            Intent intent = new Intent(Intent.ACTION_CALL);
            intent.setData(Uri.parse("tel:" + phoneNumber));
            startActivity(intent);
        } else {
            showToast("Could not make call from your device");

        }

    }

    /**
     * The fixed allergy HTML contains Live Chat links (support/start.php), which open chat, and a
     * Contact Us link, which opens ContactUsFragment; both routes are in makeLinkClickable.
     */
    private void showAllergyInfo() {
        String content = "<div class=\"container formFixedBg reviewMargin formRounded\">\n" +
                "\n" +
                "\t\t<h2>Allergy information</h2>\n" +
                "\t\t<p>Read the FAQs below for more information about OrderHub's allergy policies.</p>\n" +
                "\n" +
                "\t\t<ol>\n" +
                "\t\t\t<li><h4>What if I have an allergy?</h4>\n" +
                "\t\t\t<p>If you have an allergy that could harm your health please contact the restaurant directly before you place your order. We can help you to do that via <a onclick='window.open(\"../support/start.php?phone=01632960002\", \"myWindow\",\"status = 0, height = 450, width = 465, resizable = 0\");return false;' href='/support/start.php?phone=01632960002'>Live Chat</a></p>\n" +
                "\n" +
                "\t\t\t<p>We strongly advise that you also contact the restaurant directly to confirm your requests.</p>\n" +
                "\t\t\t</li>\n" +
                "\n" +
                "\t\t\t<li><h4>Why isn’t OrderHub able to guarantee that my meal will conform with my allergy requirement?</h4>\n" +
                "\t\t\t<p>We would love to be able to provide this information to you directly. However only the restaurant will know exactly which ingredients go into the food they prepare, so they will be able to provide you with the most accurate and up to date information.</p>\n" +
                "\t\t\t<p>We do not want to put anyone’s health at risk so we recommend that you speak to the takeaway directly who will provide you with the most accurate information.</p>\n" +
                "\t\t\t</li>\n" +
                "\n" +
                "\t\t\t<li><h4>How does OrderHub make sure the allergy information provided is accurate and up to date? </h4>\n" +
                "\t\t\t<p>When a takeaway signs up with OrderHub they provide us with a copy of their latest menu. Our New Business Team will then contact the takeaway and ensure that we have all information required to ensure we complete the menu in the most accurate way. The restaurant is always welcome to contact us to update this information at any time.</p>\n" +
                "\t\t\t</li>\n" +
                "\n" +
                "\t\t\t<li><h4>How can i contact the takeaway directly?</h4>\n" +
                "\t\t\t<p>Contact details for all restaurants are mentioned on the website, under the <a href='contactus.php#nav'>Contact Us</a>  page. Here you will find their telephone number, address and a form that will send an email to the restaurant.</p>\n" +
                "\t\t\t<p> Alternatively, if you experience any problems contacting the takeaway directly, then please do not hesitate to speak to one of our customer service adviser via <a onclick='window.open(\"../support/start.php?phone=01632960002\", \"myWindow\",\"status = 0, height = 450, width = 465, resizable = 0\");return false;' href='/support/start.php?phone=01632960002'>Live Chat</a> </p>\n" +
                "\t\t\t</li>\n" +
                "\n" +
                "\t\t\t<li><h4>Doesn't the law require all food businesses to provide information in regards to food allergies?</h4>\n" +
                "\t\t\t<p>Yes, that’s right!</p>\n" +
                "\t\t\t<p>It is the takeaways responsibility to provide this information to consumers as they are independent from OrderHub.</p>\n" +
                "\t\t\t<p>We will always do our best to put you in touch with the takeaway so that your requirements can be discussed.</p>\n" +
                "\t\t\t</li>\n" +
                "\t\t</ol>\n" +
                "\t</div>";

        // this.content names the TextView field, because the local String content hides it inside
        // this method.
        String html = "<html><body><p align=\"justify\">" + content + "</p> </body></html>";
        setTextViewHTML(this.content, html);
    }

    @Override
    public void onBackPressed() {
        appInstance.backButtonClick();
    }

    @Override
    public void onFragmentResume() {
        try {
            // Re-evaluated on every resume, so the text follows the current value of what.
            if (what.equals(getString(R.string.alergy_info))) {
                appInstance.setToolbarTitle(getString(R.string.alergy_info));
                showAllergyInfo();
            } else {
                String html = "<html><body><p align=\"justify\">No Information Available</p> </body></html>";
                setTextViewHTML(content, html);
            }
            // Resets the scroll so a newly rendered page starts at its top.
            scrollView.smoothScrollTo(0, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
