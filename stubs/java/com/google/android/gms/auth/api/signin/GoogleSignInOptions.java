// Stand-in for Google Sign-In's GoogleSignInOptions (not served here): what the app asks of a sign-in.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInOptions {

    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions(null, true, false);

    private final String serverClientId;
    private final boolean requestId;
    private final boolean requestEmail;

    private GoogleSignInOptions(String serverClientId, boolean requestId, boolean requestEmail) {
        this.serverClientId = serverClientId;
        this.requestId = requestId;
        this.requestEmail = requestEmail;
    }

    public String getServerClientId() {
        return serverClientId;
    }

    public static final class Builder {

        private String serverClientId;
        private boolean requestId;
        private boolean requestEmail;

        public Builder(GoogleSignInOptions options) {
            this.serverClientId = options.serverClientId;
            this.requestId = options.requestId;
            this.requestEmail = options.requestEmail;
        }

        public Builder requestIdToken(String serverClientId) {
            this.serverClientId = serverClientId;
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
            return new GoogleSignInOptions(serverClientId, requestId, requestEmail);
        }
    }
}
