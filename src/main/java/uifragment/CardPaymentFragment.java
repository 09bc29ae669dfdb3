/*
 * Shows the card payment page in a WebView with JavaScript on, loading the URL given in the
 * fragment's arguments. Links are loaded in the same WebView. The `redirect` flag keeps a progress
 * indicator from being shown again for a page that starts right after such a link. Each page start
 * URL is checked for signs that payment has ended, such as a cancel marker or the order's resource
 * id; the first match stops loading and goes back once.
 */
package uifragment;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.CoordinatorLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.t2s.main.R;

import utilities.Utility;

public class CardPaymentFragment extends BaseFragment {

    private View rootView;
    private WebView cardPaymentView;
    private String resource_id, paymentUrl;
    public static CardPaymentFragment newInstance() {
        return new CardPaymentFragment();
    }
    /**
     * Set when a link load is taken over, so the page start that follows does not show progress
     * again; `onPageStarted` clears it.
     */
    boolean redirect = false;
    /**
     * Makes sure a second URL match cannot stop loading or go back a second time.
     */
    private boolean isScreenFinishedCalled = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_cardpayment, container, false);
        // Without arguments, `paymentUrl` stays null when the page is loaded.
        Bundle bundle = this.getArguments();
        if(bundle!=null){
            resource_id=bundle.getString("resource_id");
            paymentUrl  =bundle.getString("paymentUrl");
        }
        initialiazeControls();
        return rootView;
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initialiazeControls()
    {
        cardPaymentView  = (WebView) rootView.findViewById(R.id.cardPaymentView);
        parentLayout = (CoordinatorLayout) rootView.findViewById(R.id.parentLayout);
        cardPaymentView.setWebViewClient(new myWebClient());
        cardPaymentView.getSettings().setJavaScriptEnabled(true);
        cardPaymentView.loadUrl(paymentUrl);
    }

    private class myWebClient extends WebViewClient
    {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            if(redirect==false) {
                Utility.showProgress(getActivity());
            }
            redirect=false;

            // The outcome is the text after the last "="; for example, "...?status=cancel" gives
            // "cancel". A URL with no "=" yields the whole URL.
            String[] urlParts=url.split("=");
            String outcome=urlParts[urlParts.length-1];

            // The last path segment; for example, ".../payment/cancellation" gives "cancellation".
            String[] pathParts=url.split("/");
            String lastPathSegment=pathParts[pathParts.length-1];

            if(outcome.equalsIgnoreCase("cancel")){
                paymentCancelOrSuccess();
            }else if(outcome.equalsIgnoreCase(resource_id)){
                paymentCancelOrSuccess();
            }else if(outcome.equalsIgnoreCase("cancellation") ||  lastPathSegment.equalsIgnoreCase("cancellation")){
                paymentCancelOrSuccess();
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loads the link in this WebView and returns true, so the system does not open another
            // app for it.
            view.loadUrl(url);
            redirect=true;
            return true;
        }

        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {

            view.loadUrl(request.getUrl().toString());
            redirect=true;
            return true;
        }

        public void onPageFinished(WebView view, final String url) {
            // Injects a 15% bottom margin into the page body; `void 0` stops the script from
            // replacing the page content.
            cardPaymentView.loadUrl("javascript:document.body.style.margin =\"0 0 15% 0\"; void 0");
            if(redirect==false){
                Utility.hideProgress();
            }

        }
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        appInstance.setToolbarTitle(getString(R.string.card_payment));
    }

    @Override
    public void onBackPressed() {
        appInstance.backButtonClick();
    }

    /**
     * Runs once per screen: stops the page, redraws the view and goes back to the previous screen.
     */
    private void paymentCancelOrSuccess() {
        if (!isScreenFinishedCalled) {
            isScreenFinishedCalled = true;
            System.out.println("Coming");
            cardPaymentView.stopLoading();
            cardPaymentView.invalidate();
            onBackPressed();
        }
    }
}
