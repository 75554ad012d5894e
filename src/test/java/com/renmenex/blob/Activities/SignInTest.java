/*
 * Robolectric tests of signing in and out on AuthActivity and MenuActivity, run against ApiServer
 * and FacebookGraph, which loggedOut restarts before every test. Each test drives a screen through
 * its buttons and provider dialog. It then checks the session held in static fields of
 * AppController, ApiRequest and SocialSession, and the saved preferences. Replies come back on
 * other threads, so the tests poll with idle and await rather than asserting right after a click.
 * The bar helper reads an XP bar by capturing the text it draws, and TopsTest reuses it.
 */
package com.renmenex.blob.Activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.renmenex.blob.AppController;
import com.renmenex.blob.Models.LoginType;
import com.renmenex.blob.R;
import com.renmenex.blob.Socials.SocialSession;
import com.renmenex.blob.network.ApiRequest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.ApiServer;
import standin.FacebookGraph;

import static com.renmenex.blob.Activities.ShopTestSupport.await;
import static com.renmenex.blob.Activities.ShopTestSupport.idle;
import static com.renmenex.blob.Activities.ShopTestSupport.login;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    /**
     * Session state is static and outlives a test, so each test starts logged out. Otherwise a
     * login type or token left by an earlier test would change the button label and the calls the
     * screens make.
     */
    @Before
    public void loggedOut() {
        ApiServer.start();
        FacebookGraph.start();
        AppController.isLoggedIn = false;
        AppController.loginType = LoginType.NO_LOGIN;
        ApiRequest.authToken = null;
        SocialSession.getInstance().setUserId(null, "");
    }

    /** The texts the XP bar draws: "XP/next XP" and the level on its star. */
    static String bar(View bar) {
        // Joins drawText calls with single spaces in drawing order, so a level-1 bar at 0 of 1000
        // XP reads "0/1 000 XP 1".
        StringBuilder drawn = new StringBuilder();
        bar.draw(new Canvas() {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                drawn.append(drawn.length() == 0 ? "" : " ").append(text);
            }
        });
        return drawn.toString();
    }

    /**
     * The login button opens a list dialog of providers, and provider is the item index clicked in
     * the latest alert dialog. The tests below use 0 for Facebook and 1 for Google, as the
     * LoginType asserts after them show.
     */
    private static void choose(AuthActivity auth, int provider) {
        auth.findViewById(R.id.btn_fb_login).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(provider);
    }

    @Test
    public void facebookSignInKeepsTheTokenAndDrawsTheProfile() throws InterruptedException {
        ActivityController<AuthActivity> controller = Robolectric.buildActivity(AuthActivity.class).setup();
        AuthActivity auth = controller.get();
        // The Graph profile's URL and body stay out of the log.
        StringBuilder logged = new StringBuilder();
        // Collects every message that OkHttp's java.util.logging logger publishes while signing
        // in, so the test can check that the Graph host never appears in it.
        java.util.logging.Handler log = new java.util.logging.Handler() {
            @Override public void publish(java.util.logging.LogRecord r) { logged.append(r.getMessage()); }
            @Override public void flush() {}
            @Override public void close() {}
        };
        java.util.logging.Logger.getLogger(okhttp3.OkHttpClient.class.getName()).addHandler(log);
        choose(auth, 0);
        TextView name = auth.findViewById(R.id.user_name);
        // The first HTTPS call (the Graph profile) takes seconds under Robolectric.
        for (int i = 0; i < 500 && ApiRequest.authToken == null; i++) {
            Thread.sleep(20);
            idle();
        }
        await(() -> name.getText().toString().startsWith("Player"));
        assertNotNull(ApiRequest.authToken);
        java.util.logging.Logger.getLogger(okhttp3.OkHttpClient.class.getName()).removeHandler(log);
        assertFalse(logged.toString(), logged.toString().contains("graph.facebook.com"));
        // The token must also be saved under the "tn" preference key, and it must equal the one
        // held in ApiRequest.
        assertEquals(ApiRequest.authToken, AppController.getPreferences().getString("tn", null));
        assertEquals(LoginType.FB, AppController.loginType);
        assertEquals("Log out", ((Button) auth.findViewById(R.id.btn_fb_login)).getText().toString());
        assertEquals("0/1 000 XP 1", bar(auth.expView));
        // Level 3 and 700 of 3000 XP on the server: the bar shows them once the screen refreshes.
        ApiServer.addExp(ApiRequest.authToken, 1000 + 2000 + 700);
        // The new XP is only picked up on a refresh, which this pause and resume cycle triggers.
        controller.pause().resume();
        await(() -> bar(auth.expView).equals("700/3 000 XP 3"));

        auth.findViewById(R.id.my_user_info_icon).performClick();
        Intent profile = shadowOf(auth).getNextStartedActivity();
        assertEquals(UserInfoActivity.class.getName(), profile.getComponent().getClassName());
        // The profile intent carries the player's level under the "id" extra, so it is compared
        // with playerData.getLevel().
        assertEquals(AppController.playerData.getLevel(), profile.getIntExtra("id", 0));
    }

    @Test
    public void googleSignInReachesTheServerWhenTheScreenResumes() {
        ActivityController<AuthActivity> controller = Robolectric.buildActivity(AuthActivity.class).setup();
        AuthActivity auth = controller.get();
        choose(auth, 1);
        // The Google sign-in intent is answered with RESULT_OK and itself as the result data.
        Intent signIn = shadowOf(auth).getNextStartedActivityForResult().intent;
        shadowOf(auth).receiveResult(signIn, Activity.RESULT_OK, signIn);
        // The result alone doesn't log in; the server is only reached on resume, as the next lines
        // require.
        assertFalse(AppController.isLoggedIn);
        controller.pause().resume();
        await(() -> AppController.isLoggedIn);
        assertEquals(LoginType.GP, AppController.loginType);
    }

    @Test
    public void anExpiredSavedLoginEndsTheSessionAndOpensOneSignInScreen() throws InterruptedException {
        // Starts the menu with a saved Facebook login and a token the server is expected to
        // reject.
        AppController.loginType = LoginType.FB;
        ApiRequest.authToken = "expired-token-123";
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
        // Waits until the menu has saved NO_LOGIN as the login type, the sign that the rejection
        // was handled.
        await(() -> AppController.getPreferences().getInt("loginType", -1) == LoginType.NO_LOGIN.getId());
        assertFalse(AppController.isLoggedIn);
        assertNull(AppController.getPreferences().getString("tn", null));
        Intent signIn = shadowOf(menu).getNextStartedActivity();
        assertEquals(AuthActivity.class.getName(), signIn.getComponent().getClassName());
        AuthActivity auth = Robolectric.buildActivity(AuthActivity.class, signIn).setup().get();
        // The menu's other calls meet the expired token too meanwhile.
        for (int i = 0; i < 50; i++) {
            Thread.sleep(20);
            idle();
        }
        assertNull(shadowOf(menu).getNextStartedActivity());
        assertNull(shadowOf(auth).getNextStartedActivity());
    }

    @Test
    public void logoutClearsTheSession() {
        // The nanoTime suffix gives each run a name of its own.
        login("logout-" + System.nanoTime());
        AuthActivity auth = Robolectric.buildActivity(AuthActivity.class).setup().get();
        // While logged in, the same button logs out, so one click must clear the flag, type,
        // token, saved token and player level, and relabel the button.
        auth.findViewById(R.id.btn_fb_login).performClick();
        assertFalse(AppController.isLoggedIn);
        assertEquals(LoginType.NO_LOGIN, AppController.loginType);
        assertNull(ApiRequest.authToken);
        assertNull(AppController.getPreferences().getString("tn", null));
        assertEquals(-1, AppController.playerData.getLevel());
        assertEquals("Log in", ((Button) auth.findViewById(R.id.btn_fb_login)).getText().toString());
    }
}
