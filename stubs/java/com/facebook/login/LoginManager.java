// Stand-in for the Facebook login SDK (not served here): reports no account unless a test sets one with setSignedInAccount.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.internal.CallbackManagerImpl;

import java.util.Collection;

public class LoginManager {

    public static final int LOGIN_REQUEST_CODE = 64206;
    private static final String EXTRA_TOKEN = "com.facebook.login.TOKEN";
    private static final String EXTRA_ERROR = "com.facebook.login.ERROR";

    private static LoginManager instance;
    private static String accountToken;

    /** Test hook: the access token that logging in with the device's Facebook account gives; null for no account. */
    public static synchronized void setSignedInAccount(String token) {
        accountToken = token;
    }

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        ((CallbackManagerImpl) callbackManager).registerCallback(LOGIN_REQUEST_CODE, new CallbackManagerImpl.Callback() {
            @Override
            public boolean onActivityResult(int resultCode, Intent data) {
                return LoginManager.this.onActivityResult(resultCode, data, callback);
            }
        });
    }

    // The login screen can't be had: its answer comes back to the fragment's onActivityResult as it would from it.
    public void logInWithReadPermissions(final Fragment fragment, Collection<String> permissions) {
        final Intent data = new Intent();
        String token;
        synchronized (LoginManager.class) {
            token = accountToken;
        }
        final int resultCode;
        if (token != null) {
            resultCode = Activity.RESULT_OK;
            data.putExtra(EXTRA_TOKEN, token);
        } else {
            resultCode = Activity.RESULT_CANCELED;
            data.putExtra(EXTRA_ERROR, "No Facebook account on this device");
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (fragment.isAdded()) {
                    fragment.onActivityResult(LOGIN_REQUEST_CODE, resultCode, data);
                }
            }
        });
    }

    // No Facebook session is kept here: a login's token goes only to the callback.
    public void logOut() {
    }

    private boolean onActivityResult(int resultCode, Intent data, FacebookCallback<LoginResult> callback) {
        String token = data != null ? data.getStringExtra(EXTRA_TOKEN) : null;
        if (resultCode == Activity.RESULT_OK && token != null) {
            callback.onSuccess(new LoginResult(new AccessToken(token)));
        } else if (data != null && data.getStringExtra(EXTRA_ERROR) != null) {
            callback.onError(new FacebookException(data.getStringExtra(EXTRA_ERROR)));
        } else {
            callback.onCancel();
        }
        return true;
    }
}
