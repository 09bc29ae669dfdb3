// Stand-in for the Google Sign-In API (not served here): reports no account unless a test sets one with setSignedInAccount.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public class GoogleSignInApi {

    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";
    public static final int SIGN_IN_CANCELLED = 12501;

    private static String accountEmail;
    private static String accountToken;

    /** Test hook: the Google account (and the OAuth token it gets) that the sign-in screen picks; null for none. */
    public static synchronized void setSignedInAccount(String email, String token) {
        accountEmail = email;
        accountToken = token;
    }

    /** The OAuth token of the signed-in account with this email, or null. */
    public static synchronized String getTokenFor(String email) {
        return email != null && email.equals(accountEmail) ? accountToken : null;
    }

    public PendingResult<Status> signOut(GoogleApiClient client) {
        return new PendingResult<>(new Status(Status.SUCCESS));
    }

    public Intent getSignInIntent(GoogleApiClient client) {
        return new Intent(ACTION_SIGN_IN);
    }

    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        String email;
        synchronized (GoogleSignInApi.class) {
            email = accountEmail;
        }
        if (data == null || !ACTION_SIGN_IN.equals(data.getAction()) || email == null) {
            return new GoogleSignInResult(null, new Status(SIGN_IN_CANCELLED));
        }
        return new GoogleSignInResult(new GoogleSignInAccount(email), new Status(Status.SUCCESS));
    }
}
