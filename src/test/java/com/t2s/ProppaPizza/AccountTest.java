/*
 * Robolectric tests that drive the account screens end to end against a local server whose state
 * and request log each test can set and inspect. Every test starts by launching the app on Pizzas,
 * either directly or through openLogin or openProfile. It then types into fields and clicks views
 * found in the top dialog or the top fragment, idling the looper as it goes. Finally it checks the
 * shared preferences and the server's users, consents and resets. The @Before step clears both
 * social sign-ins, so each test has none unless it sets one itself.
 */
package com.t2s.ProppaPizza;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignInApi;
import com.t2s.main.BaseActivity;
import com.t2s.main.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;

import stubserver.State;
import uifragment.ConsentTermsAndPolicy;
import uifragment.OrderHistoryFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Account: login, terms consent, sign up, passwords, Google/Facebook login, profile with OTP, logout, GDPR actions. */
public class AccountTest extends AppTestCase {

    /**
     * Runs before each test; socialLoginWithoutAnAccountFails relies on both sign-ins having no
     * account.
     */
    @Before
    public void noSocialAccounts() {
        GoogleSignInApi.setSignedInAccount(null, null);
        LoginManager.setSignedInAccount(null);
    }

    @Test
    public void emailLoginStoresTheUserAndReturnsToMore() {
        openLogin();
        login("jane@example.com", "secret1");
        // Waits for both the Profile entry on More and a non-empty token, because the login answer
        // arrives asynchronously.
        waitUntil("back on More", () -> find("Profile") != null && !pref("user_token").isEmpty());
        assertEquals("jane@example.com", pref("email"));
        assertEquals("Jane", pref("firstname"));
        assertEquals("07700900123", pref("phone"));
        // Preferences hold strings, so customer id 101 is compared as text.
        assertEquals("101", pref("customer_id"));
        assertTrue(server.requestLog.contains("POST user/login"));
    }

    @Test
    public void emailLoginRefusesBadInputBeforeAnyCallAndShowsTheServersMessage() {
        openLogin();
        // Each bad input is refused on the device, as the request-log check below shows.
        login("jane@example", "secret1");
        waitForMessage("Please enter a valid email address");
        login("jane@example.com", "");
        waitForMessage("Please enter a valid password");
        assertFalse(server.requestLog.contains("POST user/login"));
        // Only now does a request go out. The server's refusal text is shown as sent, and no token
        // is stored.
        login("jane@example.com", "wrong");
        waitForMessage("These credentials do not match our records.");
        assertEquals("", pref("user_token"));
    }

    @Test
    public void aServerErrorWithAnEmptyErrorsObjectShowsItsMessage() {
        // Sets the server to send an empty errors object; the message must still be shown.
        server.state().emptyErrors = true;
        openLogin();
        login("jane@example.com", "wrong");
        waitForMessage("These credentials do not match our records.");
    }

    @Test
    public void termsConsentGateRecordsTheConsentsOrLogsOut() {
        // Without policy 1 consents, the consent lookup after login reports the terms as not
        // accepted.
        server.state().consents.removeIf(c -> c.policy_id.equals("1"));
        openLogin();
        login("jane@example.com", "secret1");
        // Agree with nothing ticked is refused with a dialog. OK closes the dialog, and Cancel
        // then logs the user out.
        tap("Agree");
        waitForTexts("Please accept the Terms and Conditions to continue");
        tap("OK");
        tap("Cancel");
        assertEquals("", pref("user_token"));
        assertEquals(View.VISIBLE, view(R.id.rl_LoginLayout).getVisibility());

        login("jane@example.com", "secret1");
        waitForTexts("Agree");
        // Each link in the agree text is a ClickableSpan. The span at the link's first character
        // is clicked directly, the policy screen is checked for its text, and back returns to the
        // consent view.
        for (String[] link : new String[][]{{"Terms & Conditions", "Please accept our terms of service to order with us."},
                {"Privacy Rules", "We use your details only to handle your orders."}}) {
            TextView agree = (TextView) view(R.id.txt_accept_terms_privacy);
            int start = agree.getText().toString().indexOf(link[0]);
            ((Spanned) agree.getText()).getSpans(start, start + 1, ClickableSpan.class)[0].onClick(agree);
            idle();
            assertTrue(BaseActivity.fragment instanceof ConsentTermsAndPolicy);
            assertEquals(link[1], ((TextView) view(R.id.content)).getText().toString());
            activity.onBackPressed();
            idle();
        }
        // Ticking the terms and the contact permission must record policies 1 and 3 for customer
        // 101.
        view(R.id.check_agree_terms).performClick();
        view(R.id.check_contact_permission).performClick();
        tap("Agree");
        waitUntil("back on More", () -> find("Profile") != null);
        assertTrue(optedIn("101", "1") && optedIn("101", "3"));
        assertFalse(pref("user_token").isEmpty());
    }

    @Test
    public void aLoggedInUserWithoutTheTermsConsentIsAskedAgainOnTheOrderHistory() {
        server.state().consents.removeIf(c -> c.policy_id.equals("1"));
        launch("Pizzas");
        signIn();
        // Already signed in with the terms missing, opening the order history must raise the
        // consent view again.
        activity.findViewById(R.id.tab_orders).performClick();
        tap("Cancel");
        assertEquals("", pref("user_token"));
        signIn();
        activity.findViewById(R.id.tab_orders).performClick();
        waitForTexts("Agree");
        view(R.id.check_agree_terms).performClick();
        tap("Agree");
        waitUntil("the consent", () -> optedIn("101", "1"));
        // After agreeing, the consent view is gone and the user stays logged in.
        assertEquals(null, find("Agree"));
        assertFalse(pref("user_token").isEmpty());
    }

    @Test
    public void signUpRegistersANewUserOrShowsTheServersMessage() {
        openLogin();
        click(R.id.signup_txt);
        type(R.id.edit_fname, "Sam");
        type(R.id.edit_lname, "Smith");
        // This email already belongs to a user, so the first attempt fails with the server's
        // message. The second attempt, with a new email, goes on to the consent view.
        type(R.id.edit_email, "jane@example.com");
        type(R.id.edit_password, "pass123");
        click(R.id.signup_btn_lay);
        waitForMessage("The email has already been taken.");
        type(R.id.edit_email, "sam@example.com");
        click(R.id.signup_btn_lay);
        waitForTexts("Agree");
        view(R.id.check_agree_terms).performClick();
        tap("Agree");
        waitUntil("back on More", () -> find("Profile") != null);
        State.User sam = server.state().userByEmail("sam@example.com");
        // The server stores what the app sent, so this checks that the password left the device as
        // its MD5.
        assertEquals(State.md5("pass123"), sam.password_md5);
        // The new id is whatever the server assigned, read back from its state rather than fixed.
        assertEquals(sam.id, pref("customer_id"));
        assertTrue(optedIn(sam.id, "1"));
    }

    @Test
    public void forgotPasswordAsksTheServerToResetIt() {
        openLogin();
        click(R.id.forgot_password_txt);
        type(R.id.edit_email, "nobody@example.com");
        click(R.id.send_btn_lay);
        waitForMessage("We can't find a user with that email address.");
        type(R.id.edit_email, "jane@example.com");
        click(R.id.send_btn_lay);
        waitForMessage("Please check your email for how to reset your password.");
        // Only the successful request is recorded; the unknown email leaves no entry in
        // passwordResets.
        assertEquals(List.of("jane@example.com"), server.state().passwordResets);
    }

    @Test
    public void googleLoginFromTheOrderHistoryLogsInAndShowsTheOrders() {
        GoogleSignInApi.setSignedInAccount("jane@example.com", "google-token-jane");
        launch("Pizzas");
        activity.findViewById(R.id.tab_orders).performClick();
        // The logged-out order history offers a login. After the Google sign-in, the user lands
        // back on the orders, whose totals are then checked.
        tap("Please login to see your order history");
        googleSignIn();
        waitUntil("the order history", () -> BaseActivity.fragment instanceof OrderHistoryFragment && !pref("user_token").isEmpty());
        assertEquals("jane@example.com", pref("email"));
        assertTrue(server.requestLog.contains("POST user/social-login"));
        waitForTexts("£15.27", "£17.10");
    }

    @Test
    public void facebookLoginLogsInTheAccountsUser() {
        LoginManager.setSignedInAccount("facebook-token-sam");
        openLogin();
        click(R.id.facebook_login_layout);
        // The flow stops at the consent view, yet the user's details are already stored by then.
        waitForTexts("Agree");
        assertEquals("sam@example.com", pref("email"));
        assertEquals("Sam", pref("firstname"));
        assertEquals(server.state().userByEmail("sam@example.com").id, pref("customer_id"));
    }

    @Test
    public void socialLoginWithoutAnAccountFails() {
        openLogin();
        click(R.id.facebook_login_layout);
        // With no account set, both buttons fail on the device and no social-login request is
        // sent.
        waitForMessage("Login failed");
        googleSignIn();
        waitForMessage("Login failed");
        assertFalse(server.requestLog.contains("POST user/social-login"));
        assertEquals("", pref("user_token"));
    }

    @Test
    public void profileShowsTheServersDataAndSavesChanges() {
        // Changed on the server only, so a matching field shows the profile was loaded from the
        // server.
        server.state().userByEmail("jane@example.com").last_name = "Dough";
        openProfile();
        waitUntil("the server's data", () -> text(R.id.edit_lname).equals("Dough"));
        assertEquals("07700900123", text(R.id.edit_phone));
        // Ten digits without the leading 0 are refused before any PUT; the eleven-digit form is
        // accepted below.
        type(R.id.edit_phone, "7700900123");
        click(R.id.save_btn_layout);
        waitForMessage("Please enter a valid phone number");
        assertFalse(server.requestLog.contains("PUT user/profile"));
        type(R.id.edit_phone, "07700900123");
        type(R.id.edit_fname, "Janet");
        click(R.id.save_btn_layout);
        waitForMessage("Profile updated successfully");
        assertEquals("Janet", server.state().userByEmail("jane@example.com").first_name);
    }

    @Test
    public void aNewPhoneNumberIsVerifiedByTheServersCode() {
        server.state().userByEmail("jane@example.com").remember_payment = "YES";
        openProfile();
        type(R.id.edit_phone, "07700900999");
        click(R.id.save_btn_layout);
        tap("Send");
        waitUntil("the code sent", () -> server.lastOtp("07700900999") != null);
        waitForTexts("A verification code has been sent to 07700900999");
        // Types a code that cannot match: whichever of 000000 and 111111 differs from the code the
        // server sent.
        type(R.id.otp, "000000".equals(server.lastOtp("07700900999")) ? "111111" : "000000");
        click(R.id.confirmOTP);
        // A wrong code shows as the field's error, not as a snackbar.
        waitUntil("the error", () -> "The code you entered is incorrect.".equals(String.valueOf(((EditText) view(R.id.otp)).getError())));
        type(R.id.otp, server.lastOtp("07700900999"));
        click(R.id.confirmOTP);
        waitForMessage("Phone number verified successfully");
        assertEquals("07700900999", server.state().userByEmail("jane@example.com").phone);
        assertEquals("07700900999", pref("phone"));
        assertEquals("the re-save without the phone keeps the saved payment choice", "YES", server.state().userByEmail("jane@example.com").remember_payment);
    }

    @Test
    public void changePasswordNeedsTheOldOne() {
        openProfile();
        tap("Change password");
        type(R.id.edit_old_password, "secret1");
        type(R.id.edit_new_password, "secret2");
        type(R.id.edit_confirm_password, "secret3");
        click(R.id.save_btn_layout);
        waitForMessage("The new passwords do not match");
        assertFalse(server.requestLog.contains("PUT user/password"));
        type(R.id.edit_old_password, "wrong");
        type(R.id.edit_confirm_password, "secret2");
        click(R.id.save_btn_layout);
        waitForMessage("Your old password is incorrect.");
        type(R.id.edit_old_password, "secret1");
        click(R.id.save_btn_layout);
        waitForMessage("Password changed successfully");
        assertEquals(State.md5("secret2"), server.state().userByEmail("jane@example.com").password_md5);
    }

    @Test
    public void logoutClearsTheUsersDataAndReturns() {
        openProfile();
        tap("Logout");
        tap("Yes");
        // Advances the main looper two seconds, so work posted with a delay of up to two seconds
        // after the confirmation runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        waitUntil("back on More", () -> find("Login") != null);
        assertEquals("", pref("user_token"));
        assertEquals("", pref("email"));
    }

    @Test
    public void marketingExportDeleteCardAndDeleteAccountReachTheServer() {
        server.state().userByEmail("jane@example.com").saved_card = true;
        openProfile();
        view(R.id.rl_allowMarketing).performClick();
        // Tapping the marketing row must both record policy 3 for customer 101 and set the
        // GDPR_OPT_SUBSCRIPTION flag.
        waitUntil("the opt-in", () -> optedIn("101", "3") && BaseActivity.sharedPreferences.getBoolean("GDPR_OPT_SUBSCRIPTION", false));
        click(R.id.advanceOptionLayout);
        tap("Export my data");
        tap("Export");
        waitForMessage("Your data will be sent to your email shortly");
        assertTrue(server.state().exportRequests.contains("EXPORT jane@example.com"));
        tap("Delete saved card details");
        tap("Delete");
        waitForMessage("Saved card details deleted");
        assertFalse(server.state().userByEmail("jane@example.com").saved_card);
        tap("Delete my account");
        type(R.id.exportEmailId, "REMOVE");
        tap("Delete");
        // Deletion needs the exact word DELETE; REMOVE is refused with a message.
        waitForMessage("Please type DELETE to confirm");
        type(R.id.exportEmailId, "DELETE");
        tap("Delete");
        waitUntil("back on More", () -> find("Login") != null);
        // The account is gone from the server and the token is cleared locally.
        assertEquals(null, server.state().userByEmail("jane@example.com"));
        assertEquals("", pref("user_token"));
    }

    // ---- helpers ----

    private void openLogin() {
        launch("Pizzas");
        activity.findViewById(R.id.tab_more).performClick();
        tap("Login");
    }

    private void openProfile() {
        // Signs in first, then waits until the profile's GET is logged, so each caller starts from
        // the server's data.
        launch("Pizzas");
        signIn();
        activity.findViewById(R.id.tab_more).performClick();
        tap("Profile");
        waitUntil("the profile", () -> server.requestLog.contains("GET user/profile"));
    }

    /**
     * Sets the fields directly; click then performs the button click and idles the looper.
     */
    private void login(String email, String password) {
        type(R.id.edit_email, email);
        type(R.id.edit_password, password);
        click(R.id.login_btn_lay);
    }

    /** Taps "Login with Google" and answers the sign-in screen as the stand-in does. */
    private void googleSignIn() {
        click(R.id.google_login_layout);
        // Answers the sign-in screen's start request with RESULT_OK, sending its own intent back
        // as the result data.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, request.intent);
        idle();
    }

    /** The view with this id in the topmost shown dialog, else in the screen on top. */
    private View view(int id) {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        // The shown-dialog list can hold dialogs no longer showing, hence the isShowing check. It
        // is scanned from the end so the newest dialog wins.
        for (int i = dialogs.size() - 1; i >= 0; i--)
            if (dialogs.get(i).isShowing() && dialogs.get(i).findViewById(id) != null)
                return dialogs.get(i).findViewById(id);
        return BaseActivity.fragment.getView().findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private void type(int id, String text) {
        ((EditText) view(id)).setText(text);
    }

    private void click(int id) {
        view(id).performClick();
        // Idles after every click, so the posted work and the request callbacks have run before
        // the next step.
        idle();
    }


    private String pref(String key) {
        // A missing key reads as "", which is how the tests check that a token was cleared.
        return BaseActivity.sharedPreferences.getString(key, "");
    }

    private boolean optedIn(String customerId, String policyId) {
        // Holds the state's lock while streaming the consents. Only OPT-IN rows for that customer
        // and policy count, and rows whose created_at starts with the fixed prefix are left out.
        synchronized (server.state()) {
            return server.state().consents.stream().anyMatch(c -> c.customer_id.equals(customerId)
                    && c.policy_id.equals(policyId) && c.action.equals("OPT-IN") && !c.created_at.startsWith("2024"));
        }
    }
}
