// Stand-in for Google Sign-In's GoogleSignInAccount (not served here): the Google account a sign-in picked.
package com.google.android.gms.auth.api.signin;

import android.accounts.Account;

public class GoogleSignInAccount {

    public static final String ACCOUNT_TYPE = "com.google";

    private final String email;

    GoogleSignInAccount(String email) {
        this.email = email;
    }

    public String getEmail() {
        return email;
    }

    public Account getAccount() {
        return new Account(email, ACCOUNT_TYPE);
    }
}
