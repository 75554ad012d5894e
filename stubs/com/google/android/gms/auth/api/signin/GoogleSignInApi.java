// Stand-in for Google Play services' GoogleSignInApi: the sign-in screen is the activity started with the intent; a
// result handed back from it signs in the one local user, with the options the client was built with.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;

public class GoogleSignInApi {
    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";
    public static final String LOCAL_USER_ID = "100000000000000000001";

    public Intent getSignInIntent(GoogleApiClient client) {
        GoogleSignInOptions options = (GoogleSignInOptions) client.getOptions(Auth.GOOGLE_SIGN_IN_API);
        Intent intent = new Intent(ACTION_SIGN_IN);
        intent.putExtra("requestEmail", options != null && options.requestEmail);
        intent.putExtra("serverClientId", options != null ? options.serverClientId : null);
        return intent;
    }

    /**
     * Any result with the sign-in action succeeds as LOCAL_USER_ID with a display name even
     * without requestProfile; the tokens are fixed strings, present only when a server client id
     * was set.
     */
    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        if (data == null || !ACTION_SIGN_IN.equals(data.getAction()))
            return new GoogleSignInResult(null, new Status(12501, "Sign in cancelled"));
        String clientId = data.getStringExtra("serverClientId");
        GoogleSignInAccount account = new GoogleSignInAccount(LOCAL_USER_ID,
                clientId != null ? "id-token-" + LOCAL_USER_ID : null, "Local User",
                null,
                data.getBooleanExtra("requestEmail", false) ? "local.user@example.com" : null,
                clientId != null ? "auth-code-" + LOCAL_USER_ID : null);
        return new GoogleSignInResult(account, new Status(0, null));
    }
}
