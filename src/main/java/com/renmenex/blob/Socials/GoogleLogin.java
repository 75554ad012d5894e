package com.renmenex.blob.Socials;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;

/**
 * Google sign-in through GoogleApiClient. The result comes back via onActivityResult with request
 * code 8.
 */
public class GoogleLogin {

    private final Activity activity;
    private Fragment fragment;
    private SignInCallback listener;
    private GoogleApiClient apiClient;
    private String clientId;

    public GoogleLogin(Activity activity, String clientId) {
        this.activity = activity;
        this.clientId = clientId;
    }

    public void signOut() {
        if (apiClient != null && apiClient.l()) {
            // The activity must be a FragmentActivity, or this cast throws ClassCastException.
            apiClient.stopAutoManage((FragmentActivity) activity);

            apiClient.disconnect();
        }
    }

    public void signIn(SignInCallback callback) {
        listener = callback;
        // A new client is built when none exists or l() is true. Otherwise the existing one is
        // disconnected and reused.
        if(apiClient == null || apiClient.l()) {
         GoogleSignInOptions gso = new GoogleSignInOptions
                .Builder(GoogleSignInOptions.s)
                .d(clientId)
                .g(clientId)
                .e()
                .b()
                .a();
        apiClient = new GoogleApiClient.Builder(activity)
                .addApi(Auth.e, gso)
                .e();
        }
     else apiClient.disconnect();

        // Request code 8 must match the check in onActivityResult.
        Intent signInIntent = Auth.f.a(apiClient);
        if (fragment == null)
            activity.startActivityForResult(signInIntent, 8);
        else fragment.startActivityForResult(signInIntent, 8);
    }

    public void logout() {
        signOut();
    }


    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Other request codes are ignored, but the signOut below still runs for every result.
        if (requestCode == 8) {
            GoogleSignInResult result = Auth.f.getSignInResultFromIntent(data);
            if (result.b()) {
                GoogleSignInAccount acc = result.a();
                // Without a listener, the signed-in account is dropped.
                if (listener != null) {

                    // The photo may be absent, and null is passed on in that case.
                    String photoUrl = acc.H0() != null ? acc.H0().toString() : null;

                    listener.onSignedIn(new GoogleLoginResult(
                            acc.d0(),
                            acc.G0(),
                            acc.J0(),
                            photoUrl,
                            acc.g0(),
                            acc.z0()));
                }
            } else {

                Status status = result.W();
                Log.i("TAG", "onActivityResult: " + status.s0() + " " + status.g0() + " " + status.d0());
            }
        }
        signOut();
    }

    public interface SignInCallback {
        void onSignedIn(GoogleLoginResult result);
    }
}
