/*
 * Runs Google Sign-In through a GoogleApiClient. signIn builds or resets the client and launches
 * the sign-in screen with request code 8. The host forwards results to onActivityResult, which
 * reports the account to the stored callback and then calls signOut. The listener is set only in
 * signIn, so results forwarded before it produce no callback.
 */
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

public class GoogleLogin {

    private final Activity activity;
    private Fragment fragment;
    private SignInCallback listener;
    /**
     * Created lazily by signIn and kept across calls; it is null until the first sign-in.
     */
    private GoogleApiClient apiClient;
    /**
     * Used both as the ID-token audience and as the server auth code client.
     */
    private String clientId;

    public GoogleLogin(Activity activity, String clientId) {
        this.activity = activity;
        this.clientId = clientId;
    }

    public void signOut() {
        if (apiClient != null && apiClient.isConnected()) {
            // The cast requires the activity to be a FragmentActivity; any other Activity throws
            // ClassCastException here.
            apiClient.stopAutoManage((FragmentActivity) activity);

            apiClient.disconnect();
        }
    }

    public void signIn(SignInCallback callback) {
        listener = callback;
        // A new client is built when none exists or it is connected. Otherwise the existing one is
        // disconnected and reused.
        if(apiClient == null || apiClient.isConnected()) {
         GoogleSignInOptions gso = new GoogleSignInOptions
                .Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(clientId)
                .requestServerAuthCode(clientId)
                .requestEmail()
                .requestProfile()
                .build();
        apiClient = new GoogleApiClient.Builder(activity)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();
        }
     else apiClient.disconnect();

        // Request code 8 must match the check in onActivityResult, or the result is ignored.
        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(apiClient);
        if (fragment == null)
            activity.startActivityForResult(signInIntent, 8);
        else fragment.startActivityForResult(signInIntent, 8);
    }

    public void logout() {
        signOut();
    }


    /**
     * Every forwarded result, whatever its request code, ends in signOut, so the client is
     * disconnected after each one.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 8) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            if (result.isSuccess()) {
                GoogleSignInAccount acc = result.getSignInAccount();
                if (listener != null) {

                    // The account may have no photo, so null is passed on instead of calling
                    // toString on null.
                    String photoUrl = acc.getPhotoUrl() != null ? acc.getPhotoUrl().toString() : null;

                    listener.onSignedIn(new GoogleLoginResult(
                            acc.getId(),
                            acc.getIdToken(),
                            acc.getDisplayName(),
                            photoUrl,
                            acc.getEmail(),
                            acc.getServerAuthCode()));
                }
            } else {

                // Failures are only logged and the callback is not called, so callers get no
                // notice of a failed or cancelled sign-in.
                Status status = result.getStatus();
                Log.i("TAG", "onActivityResult: " + status.getStatusMessage() + " " + status.getStatusCode() + " " + status.isSuccess());
            }
        }
        signOut();
    }

    public interface SignInCallback {
        void onSignedIn(GoogleLoginResult result);
    }
}
