package com.renmenex.blob.Activities;

import android.content.DialogInterface;
import android.view.View;

import com.renmenex.blob.Models.LoginType;
import com.renmenex.blob.Socials.GoogleLogin;
import com.renmenex.blob.Socials.SocialLogin;

/**
 * FacebookActivity's login chooser: 0 is Facebook, 1 is Google. The chosen provider's id is kept as
 * the activity's accessToken, which loginIfTokenSaved sends to the server.
 */
class LoginChoiceListener implements DialogInterface.OnClickListener {
    private final FacebookActivity activity;

    LoginChoiceListener(FacebookActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.updateIndicator.setVisibility(View.VISIBLE);
        switch (which) {
            case 0:
                activity.pendingLoginType = LoginType.FB;
                activity.facebookSession = new SocialLogin(activity);
                activity.facebookSession.loadProfile(profile -> {
                    activity.accessToken = activity.facebookSession.getUserId();
                    activity.loginType = LoginType.FB;
                    activity.loginIfTokenSaved();
                });
                break;
            case 1:
                activity.pendingLoginType = LoginType.GP;
                activity.googleSession = new GoogleLogin(activity, "YOUR_WEB_CLIENT_ID.apps.googleusercontent.com");
                activity.googleSession.signIn(result -> {
                    activity.accessToken = result.getUserId();
                    activity.loginType = LoginType.GP;
                });
                break;
        }
    }
}
