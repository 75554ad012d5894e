// Stand-in for the Facebook SDK's LoginManager: a login signs in the one local user (id LOCAL_USER_ID, whose Graph
// profile the Graph stand-in then serves) and answers the registered callback on the main looper; logOut forgets it.
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.Collection;

public class LoginManager {
    public static final String LOCAL_USER_ID = "100000000000001";
    private static final LoginManager instance = new LoginManager();
    private FacebookCallback<LoginResult> callback;
    private AccessToken currentToken;

    public static LoginManager getInstance() {
        return instance;
    }

    /**
     * The callbackManager is ignored; the SDK routes results through it, here logIn answers the
     * stored callback itself.
     */
    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        logIn();
    }

    public void logInWithReadPermissions(Fragment fragment, Collection<String> permissions) {
        logIn();
    }

    /**
     * Shows no login screen and ignores the caller and permissions; it always succeeds.
     */
    private void logIn() {
        final FacebookCallback<LoginResult> target = callback;
        new Handler(Looper.getMainLooper()).post(() -> {
            standin.FacebookGraph.addProfile(Long.parseLong(LOCAL_USER_ID), "Local User", "Local");
            currentToken = new AccessToken(LOCAL_USER_ID);
            if (target != null) target.onSuccess(new LoginResult(currentToken));
        });
    }

    public void logOut() {
        currentToken = null;
    }
}
