/*
 * Drives Facebook login and profile loading. The constructor registers one callback with the SDK's
 * LoginManager; a successful login stores the user id in SocialSession and fetches the profile
 * through ApiClient. loadProfile skips login when an id is already stored, and falls back to login
 * when that id gets an error response. The host must pass activity results to onActivityResult, or
 * the login callback never fires.
 */
package com.renmenex.blob.Socials;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import androidx.fragment.app.Fragment;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.Arrays;
import java.util.Collection;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SocialLogin {


    private Fragment fragment;
    private Activity activity;
    private ProfileCallback listener;
    private CallbackManager callbackManager;
    /**
     * Only basic profile read permission is requested.
     */
    private Collection<String> permissions = Arrays.asList("public_profile");


    public SocialLogin(Activity activity) {
        this.activity = activity;

        // The SDK is initialised before the CallbackManager and LoginManager are used.
        FacebookSdk.sdkInitialize(activity.getApplicationContext());
        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                // The id is saved before the profile request, so a later loadProfile can skip
                // login even if this fetch fails.
                saveUserId(loginResult.getAccessToken().getUserId());
                new ApiClient().getService(FacebookService.class)
                        .getProfile(loginResult.getAccessToken().getUserId())
                        .enqueue(new Callback<FacebookProfile>() {
                            @Override
                            public void onFailure(Call<FacebookProfile> call, Throwable t) {
                                Log.i("TAG", "onFailure: " + t.getMessage());
                            }

                            @Override
                            public void onResponse(Call<FacebookProfile> call, Response<FacebookProfile> response) {
                                // The field is read when the response arrives, so it is the
                                // listener from the latest loadProfile. On a non-2xx response
                                // Retrofit's body is null, and that null is passed on.
                                if (listener != null)
                                    listener.onProfileLoaded(response.body());
                            }
                        });
            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onError(FacebookException exception) {
                Log.i("FacebookClient", "onError: " + exception.getMessage());
            }
        });
    }


    private void startLogin() {
        if (fragment == null)
            LoginManager.getInstance().logInWithReadPermissions(activity, permissions);
        else
            LoginManager.getInstance().logInWithReadPermissions(fragment, permissions);
    }

    private void saveUserId(String userId) {
        SocialSession.getInstance().setUserId(activity, userId);
    }

    /**
     * Starts the Facebook login, or loads the profile when a user id is already stored.
     */
    public void loadProfile(final ProfileCallback listener) {
        // Stored for the login path, whose callback reads this field.
        this.listener = listener;

        // An empty id means no stored login, so the Facebook login screen is shown instead.
        if (getUserId().length() > 0) {
            new ApiClient().getService(FacebookService.class)
                    .getProfile(getUserId())
                    .enqueue(new Callback<FacebookProfile>() {
                        @Override
                        public void onFailure(Call<FacebookProfile> call, Throwable t) {
                            Log.i("TAG", "onFailure: " + t.getMessage());
                        }

                        @Override
                        public void onResponse(Call<FacebookProfile> call, Response<FacebookProfile> response) {
                            if (response.isSuccessful()) {
                                // Here the name refers to the final parameter, not the field, so
                                // this request always reports to the listener passed in this call.
                                if (listener != null)
                                    listener.onProfileLoaded(response.body());
                            } else
                                startLogin();
                        }
                    });
        } else
            startLogin();
    }

    public String getUserId() {
        return SocialSession.getInstance().getUserId(activity);
    }

    /**
     * After this, loadProfile always starts a new login.
     */
    public void clearUserId() {
        SocialSession.getInstance().setUserId(activity, "");
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }


    public interface ProfileCallback {
        void onProfileLoaded(FacebookProfile profile);
    }
}
