// Stand-in for Google Play services' GoogleSignInOptions.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInOptions {
    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions(null, false, true);
    final String serverClientId;
    final boolean requestEmail, requestProfile;

    private GoogleSignInOptions(String serverClientId, boolean requestEmail, boolean requestProfile) {
        this.serverClientId = serverClientId;
        this.requestEmail = requestEmail;
        this.requestProfile = requestProfile;
    }

    public static final class Builder {
        private String serverClientId;
        private boolean requestEmail, requestProfile;

        public Builder(GoogleSignInOptions options) {
            serverClientId = options.serverClientId;
            requestEmail = options.requestEmail;
            requestProfile = options.requestProfile;
        }

        /**
         * This and requestServerAuthCode both only set serverClientId, so either one yields both
         * an id token and an auth code, while Play services tracks the two apart.
         */
        public Builder requestIdToken(String serverClientId) {
            this.serverClientId = serverClientId;
            return this;
        }

        public Builder requestServerAuthCode(String serverClientId) {
            this.serverClientId = serverClientId;
            return this;
        }

        public Builder requestEmail() {
            requestEmail = true;
            return this;
        }

        public Builder requestProfile() {
            requestProfile = true;
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions(serverClientId, requestEmail, requestProfile);
        }
    }
}
