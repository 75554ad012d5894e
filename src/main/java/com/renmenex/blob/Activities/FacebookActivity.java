/*
 * Account screen that shows the player's profile and lets them log in with Facebook or Google, or
 * log out. onCreate binds the views and, with no login, shows an info dialog and dims the
 * experience bar. onResume either shows the profile and reloads player info, or tries to
 * authenticate with a saved token. EmptyHolderF events, received only between onStart and onStop,
 * redraw the profile and request the player's items. Logout clears both sessions and the shared
 * state in AppController.
 */
package com.renmenex.blob.Activities;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.facebook.login.LoginManager;
import com.renmenex.blob.AppController;
import com.renmenex.blob.Drawing.ExperienceView;
import com.renmenex.blob.R;
import com.renmenex.blob.network.ApiRequest;
import com.renmenex.blob.Socials.SocialLogin;
import com.renmenex.blob.Socials.GoogleLogin;
import com.renmenex.blob.holders.EmptyHolderF;
import com.renmenex.blob.Models.LoginType;
import com.renmenex.blob.Models.PlayerInfo;
import com.renmenex.blob.network.ServerApi;
import com.renmenex.blob.Other.GameSettings;
import com.renmenex.blob.Other.UserTagsReporter;
import com.squareup.picasso.Picasso;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class FacebookActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Either session may be null, and every use checks for that first.
     */
    SocialLogin facebookSession;
    GoogleLogin googleSession;
    @BindView(R.id.user_name)
    TextView tvUserName;
    @BindView(R.id.my_user_info_icon)
    ImageView ivMyUserInfoIcon;
    @BindView(R.id.profilePicture)
    ImageView ivProfilePictureView;
    @BindView(R.id.btn_fb_login)
    Button btnLogin;
    @BindView(R.id.btn_close)
    Button btnClose;
    @BindView(R.id.exp_progress)
    ExperienceView expView;
    @BindView(R.id.update_indicator)
    View updateIndicator;
    /**
     * An empty token means no saved login, and loginIfTokenSaved then does nothing.
     */
    String accessToken = "";
    LoginType loginType = LoginType.NO_LOGIN;
    /**
     * Decides which session receives onActivityResult: FB goes to the Facebook session, any other
     * value to Google.
     */
    LoginType pendingLoginType = LoginType.NO_LOGIN;

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.facebook_auth);
        ButterKnife.bind(this);

        btnLogin.setOnClickListener(this);
        ivMyUserInfoIcon.setOnClickListener(this);
        btnClose.setOnClickListener(this);

        ivMyUserInfoIcon.setOnTouchListener(cn.pedant.SweetAlert.Constants.FOCUS_TOUCH_LISTENER);
        btnClose.setOnTouchListener(cn.pedant.SweetAlert.Constants.FOCUS_TOUCH_LISTENER);

        // With no login, the experience bar is dimmed to 0.6 alpha and an info dialog explains
        // logging in; otherwise the bar is fully opaque.
        if (AppController.loginType == LoginType.NO_LOGIN) {
            expView.setAlpha(0.6f);
            new SweetAlertDialog(FacebookActivity.this)
                    .setTitleText(getString(R.string.fb_info_title))
                    .setContentText(getString(R.string.fb_info_message))
                    .setConfirmButton(getString(R.string.ok), null)
                    .setContentTextSize(12)
                    .show();
        } else {
            expView.setAlpha(1f);
        }
        updateIndicator.setVisibility(View.GONE);
    }

    private void showLoginChooser() {
        // Index 0 is Facebook and index 1 is Google; LoginChoiceListener receives the chosen
        // index.
        final CharSequence[] items = new CharSequence[]{"Facebook", "Google"};
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setItems(items, new LoginChoiceListener(this));
        builder.show();
    }

    /**
     * Logs out of the Facebook SDK and both sessions, then replaces the shared AppController state
     * with a fresh PlayerInfo and empty maps. accountKey and authToken are cleared before
     * savePreferences, so the cleared state is what gets stored.
     */
    private void logout() {
        LoginManager.getInstance().logOut();
        if (facebookSession != null) facebookSession.clearUserId();
        if (googleSession != null) googleSession.logout();
        System.out.println("LOGOUT");
        accessToken = "";
        AppController.isLoggedIn = false;
        AppController.loginType = LoginType.NO_LOGIN;
        AppController.playerData = new PlayerInfo();
        AppController.skinsById.clear();
        AppController.playersById.clear();
        AppController.boosters.clear();
        // The bar is redrawn from the now empty player data and dimmed as in the logged-out state.
        expView.refresh(false);
        expView.setAlpha(0.6f);
        GameSettings.accountKey = null;
        ApiRequest.authToken = null; AppController.savePreferences();
        resetProfileView();
        UserTagsReporter.clearUserTags();
    }

    private void resetProfileView() {
        ivProfilePictureView.setImageResource(R.drawable.com_facebook_profile_picture_blank_square);
        ivMyUserInfoIcon.setVisibility(View.GONE);
        tvUserName.setText("");
        btnLogin.setText(getString(R.string.com_facebook_loginview_log_in_button));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to this screen, for example after a login flow.
        if (AppController.isLoggedIn) {
            showUserProfile();
            ServerApi.loadMyInfo(null);
        } else {
            loginIfTokenSaved();
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both login SDKs return through this callback, so pendingLoginType must be set before a
        // login starts or the result reaches the wrong session.
        if (pendingLoginType == LoginType.FB) {
            if (facebookSession != null)
                facebookSession.onActivityResult(requestCode, resultCode, data);
        } else {

            if (googleSession != null)
                googleSession.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * With a saved token, this authenticates if not yet logged in and otherwise just reloads
     * player info.
     */
    final void loginIfTokenSaved() {
        final boolean hasValidToken = !accessToken.isEmpty();
        if (hasValidToken) {
            if (!AppController.isLoggedIn) {
                ServerApi.authenticate(accessToken, loginType);
            } else {
                ServerApi.loadMyInfo(null);
            }
        }
    }

    @Subscribe
    public void showUserInfo(EmptyHolderF event) {
        showUserProfile();
        ServerApi.loadMyItems(null);
    }

    private void showUserProfile() {
        updateIndicator.setVisibility(View.GONE);
        ExperienceView.clearPending();
        expView.setAlpha(1f);
        expView.refresh(false);
        PlayerInfo player = AppController.playerData;
        // A 300-pixel picture is requested; an empty URL leaves the current image in place.
        String imageUrl = player.getPictureUrl(300);
        if (!imageUrl.isEmpty()) {
            Picasso.with(this).load(imageUrl).into(ivProfilePictureView);
        }

        // A missing name part is left out.
        if (player.nickname != null || player.fullName != null) {
            // For example, nickname "Bo" with no full name gives "Bo " and then "Bo" after trim;
            // when both are null, the text is not changed.
            tvUserName.setText(((player.nickname != null ? player.nickname : "") + " " + (player.fullName != null ? player.fullName : "")).trim());
        }
        ivMyUserInfoIcon.setVisibility(View.VISIBLE);
        btnLogin.setText(getString(R.string.com_facebook_loginview_log_out_button));
    }


    @Override
    protected void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        // Unregistering before super.onStop means no event reaches the activity during the rest of
        // stopping.
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_fb_login:
                if (AppController.isLoggedIn) {
                    logout();
                } else {
                    showLoginChooser();
                }
                break;
            case R.id.my_user_info_icon:
                Intent i = new Intent(FacebookActivity.this, UserInfoActivity.class);
                // The value of playerData.getLevel() is passed as the "id" extra; finish runs
                // first, so going back does not return to this screen.
                i.putExtra("id", AppController.playerData.getLevel());
                finish();
                startActivity(i);
                break;
            case R.id.btn_close:
                finish();
                break;
            default:
                break;
        }
    }

}
