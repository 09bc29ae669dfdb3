// Stand-in for Google Play services' GoogleAuthUtil (not served here): gives the token of the account a test signed in.
package com.google.android.gms.auth;

import android.accounts.Account;
import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.auth.api.signin.GoogleSignInApi;

import java.io.IOException;

public final class GoogleAuthUtil {

    private GoogleAuthUtil() {
    }

    public static String getToken(Context context, Account account, String scope, Bundle extras) throws IOException {
        String token = GoogleSignInApi.getTokenFor(account.name);
        if (token == null) {
            throw new IOException("No Google account " + account.name + " on this device");
        }
        return token;
    }
}
