// Stand-in for Google Sign-In's GoogleSignInOptions (not served here): what the app asks of a sign-in.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInOptions {

    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions(true, false);

    private final boolean requestId;
    private final boolean requestEmail;

    private GoogleSignInOptions(boolean requestId, boolean requestEmail) {
        this.requestId = requestId;
        this.requestEmail = requestEmail;
    }

    public static final class Builder {

        private boolean requestId;
        private boolean requestEmail;

        public Builder(GoogleSignInOptions options) {
            this.requestId = options.requestId;
            this.requestEmail = options.requestEmail;
        }

        /**
         * The argument is ignored here. In Google Sign-In, this call makes the sign-in also return
         * an ID token for the given server client.
         */
        public Builder requestIdToken(String serverClientId) {
            return this;
        }

        public Builder requestId() {
            this.requestId = true;
            return this;
        }

        public Builder requestEmail() {
            this.requestEmail = true;
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions(requestId, requestEmail);
        }
    }
}
