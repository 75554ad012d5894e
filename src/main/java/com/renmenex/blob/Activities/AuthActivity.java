/*
 * Lets the player sign in with Facebook or Google, shows the signed-in profile, and signs out
 * again. A tap on the login button either calls logout or opens a provider list. The chosen helper
 * reports a user id, and syncUserData sends it to ServerApi. An EmptyHolderF event received on the
 * default EventBus while the screen is started redraws the profile through updateLoggedInViews.
 * Login state is shared with the rest of the app through static fields on AppController,
 * GameSettings and ApiRequest, and activity results go to whichever helper authProvider names.
 */
package com.renmenex.blob.Activities;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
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
import com.renmenex.blob.Models.LoginType;
import com.renmenex.blob.Models.PlayerInfo;
import com.renmenex.blob.Other.GameSettings;
import com.renmenex.blob.Other.RewardUi;
import com.renmenex.blob.Other.UserTagsReporter;
import com.renmenex.blob.R;
import com.renmenex.blob.Socials.FacebookProfile;
import com.renmenex.blob.Socials.GoogleLogin;
import com.renmenex.blob.Socials.GoogleLoginResult;
import com.renmenex.blob.Socials.SocialLogin;
import com.renmenex.blob.holders.EmptyHolderF;
import com.renmenex.blob.network.ApiRequest;
import com.renmenex.blob.network.ServerApi;
import com.squareup.picasso.Picasso;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class AuthActivity extends BaseActivity implements View.OnClickListener {

    /**
     * ButterKnife.bind in onCreate fills these through AuthActivity_ViewBinding, so they are null
     * before that call and must stay non-private for that class to assign them.
     */
    @BindView(R.id.update_indicator) View updateIndicator;
    @BindView(R.id.profilePicture) ImageView ivProfilePictureView;
    @BindView(R.id.user_name) TextView tvUserName;
    @BindView(R.id.my_user_info_icon) ImageView ivMyUserInfoIcon;
    @BindView(R.id.btn_fb_login) Button btnLogin;
    @BindView(R.id.btn_close) Button btnClose;
    @BindView(R.id.exp_progress) ExperienceView expView;
    @BindView(R.id.iv_role_mark) ImageView ivUserRoleMark;
    @BindView(R.id.iv_vip_mark) ImageView ivVipMark;

    /**
     * Created only when the matching provider is picked, so both helpers can be null; logout and
     * onActivityResult check for that.
     */
    private SocialLogin facebookHelper;
    private GoogleLogin googleHelper;
    /**
     * Empty means no provider id yet; syncUserData does nothing while it is empty.
     */
    private String userId = "";
    /**
     * Provider whose id sits in userId; set only when a helper reports a login, and sent with the
     * id to ServerApi.authenticate.
     */
    private LoginType loginType = LoginType.NO_LOGIN;
    /**
     * Provider picked in the dialog, set before its sign-in starts, so onActivityResult can route
     * results before loginType changes.
     */
    private LoginType authProvider = LoginType.NO_LOGIN;

    /**
     * Restores the signed-out look: blank picture, hidden info icon, empty name and the log-in
     * label.
     */
    private void resetProfileViews() {
        ivProfilePictureView.setImageResource(R.drawable.com_facebook_profile_picture_blank_square);
        ivMyUserInfoIcon.setVisibility(View.GONE);
        tvUserName.setText("");
        btnLogin.setText(getString(R.string.com_facebook_loginview_log_in_button));
    }

    /**
     * Takes the id from facebookHelper rather than from the profile object, then syncs at once.
     */
    private void onFacebookLogin(FacebookProfile profile) {
        userId = facebookHelper.getUserId();
        loginType = LoginType.FB;
        syncUserData();
    }

    /**
     * Records the id and provider without calling syncUserData; onResume calls syncUserData while
     * AppController.isLoggedIn is false.
     */
    private void onGoogleLogin(GoogleLoginResult result) {
        loginType = LoginType.GP;
        userId = result.getUserId();
    }

    /**
     * which is the index into the array built in showLoginDialog, so 0 is Facebook and 1 is
     * Google; any other value only shows the indicator. Each choice replaces the previous helper
     * of that kind.
     */
    private void onProviderSelected(DialogInterface dialog, int which) {
        updateIndicator.setVisibility(View.VISIBLE);
        switch (which) {
            case 0: // Facebook
                authProvider = LoginType.FB;
                facebookHelper = new SocialLogin(this);
                facebookHelper.loadProfile(this::onFacebookLogin);
                break;
            case 1: // Google
                authProvider = LoginType.GP;
                googleHelper = new GoogleLogin(this, "YOUR_WEB_CLIENT_ID.apps.googleusercontent.com");
                googleHelper.signIn(this::onGoogleLogin);
                break;
        }
    }

    /**
     * Signs out of both providers, then resets the shared login state, the cached players, skins
     * and boosters, and the badges.
     */
    private void logout() {
        LoginManager.getInstance().logOut();
        if (facebookHelper != null)
            facebookHelper.clearUserId();
        if (googleHelper != null)
            googleHelper.logout();
        System.out.println("LOGOUT");
        userId = "";
        AppController.isLoggedIn = false;
        AppController.loginType = LoginType.NO_LOGIN;
        AppController.playerData = new PlayerInfo();
        AppController.playersById.clear();
        AppController.skinsById.clear();
        AppController.boosters.clear();
        expView.refresh(false);
        expView.setAlpha(0.6f);
        ivUserRoleMark.setVisibility(View.INVISIBLE);
        ivVipMark.setVisibility(View.INVISIBLE);

        // savePreferences runs after the account key and token are nulled, so it sees the
        // signed-out values.
        GameSettings.accountKey = null;
        ApiRequest.authToken = null;
        AppController.savePreferences();
        resetProfileViews();
        UserTagsReporter.clearUserTags();
    }

    /**
     * The order of these labels fixes the index that onProviderSelected receives.
     */
    private void showLoginDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setItems(new String[] { "Facebook", "Google" }, this::onProviderSelected);
        builder.show();
    }

    /**
     * Draws the signed-in state from AppController.playerData and hides the progress indicator.
     * The picture loads only for a non-empty URL. The name joins nickname and full name, then
     * trims: nickname "Ann" with no full name gives "Ann " and then "Ann". If both are null, the
     * old text stays.
     */
    @SuppressLint("SetTextI18n")
    private void updateLoggedInViews() {
        updateIndicator.setVisibility(View.GONE);
        ExperienceView.clearPending();
        expView.setAlpha(1f);
        expView.refresh(false);

        PlayerInfo me = AppController.playerData;
        String pictureUrl = me.getPictureUrl(300);
        if (!pictureUrl.isEmpty()) {
            Picasso.with(this)
                    .load(pictureUrl)
                    .into(ivProfilePictureView);
        }
        if (me.nickname != null || me.fullName != null) {
            tvUserName.setText(((me.nickname != null ? me.nickname : "") + " " + (me.fullName != null ? me.fullName : "")).trim());
        }
        ivMyUserInfoIcon.setVisibility(View.VISIBLE);
        // The label only mirrors the state; onClick decides from AppController.isLoggedIn.
        btnLogin.setText(getString(R.string.com_facebook_loginview_log_out_button));

        RewardUi.bindRoleBadge(this, null, ivUserRoleMark, me);
        RewardUi.bindVipBadge(this, ivVipMark, me);
    }

    /**
     * Returns when there is no id. While not logged in it authenticates with the id and its
     * provider; once logged in it only reloads the player's own info.
     */
    private void syncUserData() {
        if (userId.isEmpty())
            return;
        if (!AppController.isLoggedIn) {
            ServerApi.authenticate(userId, loginType);
        } else {
            ServerApi.loadMyInfo(null);
        }
    }

    /**
     * Results go to the Facebook helper when it was picked last. Any other authProvider, NO_LOGIN
     * included, sends them to the Google helper if one exists. super runs after either.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (authProvider == LoginType.FB) {
            if (facebookHelper != null) {
                facebookHelper.onActivityResult(requestCode, resultCode, data);
            }
        } else if (googleHelper != null) {
            googleHelper.onActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_fb_login:
                if (AppController.isLoggedIn) {
                    logout();
                } else {
                    showLoginDialog();
                }
                break;
            case R.id.my_user_info_icon:
                Intent userInfoIntent = new Intent(this, UserInfoActivity.class);
                userInfoIntent.putExtra("id", AppController.playerData.getLevel());
                // Finishing here keeps this screen off the back stack behind the info screen.
                finish();
                startActivity(userInfoIntent);
                break;
            case R.id.btn_close:
                finish();
                break;
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auth);
        // Binding must come before the listener setup below, which uses the bound fields.
        ButterKnife.bind(this);
        btnLogin.setOnClickListener(this);
        ivMyUserInfoIcon.setOnClickListener(this);
        btnClose.setOnClickListener(this);
        ivMyUserInfoIcon.setOnTouchListener(cn.pedant.SweetAlert.Constants.FOCUS_TOUCH_LISTENER);
        btnClose.setOnTouchListener(cn.pedant.SweetAlert.Constants.FOCUS_TOUCH_LISTENER);
        // When signed out, the experience bar is dimmed to the same 0.6 alpha that logout uses,
        // and the info dialog is shown.
        if (AppController.loginType == LoginType.NO_LOGIN) {
            expView.setAlpha(0.6f);
            showInfoDialog();
        } else {
            expView.setAlpha(1f);
        }
        updateIndicator.setVisibility(View.GONE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * A logged-in player sees cached data at once while fresh info is requested; otherwise a
     * pending id from a provider callback is synced.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (AppController.isLoggedIn) {
            updateLoggedInViews();
            ServerApi.loadMyInfo(null);
        } else {
            syncUserData();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registered only between onStart and onStop, so showUserInfo receives nothing while the
        // screen is stopped. EventBus throws if this object is registered twice without
        // unregistering.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    public void showInfoDialog() {
        String confirm = getString(R.string.fb_info_message);
        TextView messageView = new TextView(this);
        messageView.setText(confirm);
        messageView.setGravity(Gravity.CENTER);
        // DARK_STYLE is static, so setting it here also affects every SweetAlertDialog created
        // afterwards.
        SweetAlertDialog.DARK_STYLE = false;
        SweetAlertDialog pDialog = new SweetAlertDialog(this);
        pDialog.setTitleText(getResources().getString(R.string.fb_info_title));
        // Not cancelable, so back presses and outside taps do not close it.
        pDialog.setCancelable(false);
        pDialog.setCustomView(messageView);
        pDialog.show();
    }

    /**
     * EventBus calls this for each posted EmptyHolderF while registered, on the posting thread
     * because no threadMode is given. It redraws the profile and then requests the player's items.
     */
    @Subscribe
    public void showUserInfo(EmptyHolderF event) {
        updateLoggedInViews();
        ServerApi.loadMyItems(null);
    }
}
