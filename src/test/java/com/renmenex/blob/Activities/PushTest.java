/*
 * Checks what the app does when a OneSignal push is opened or received, under Robolectric. push
 * builds a payload from JSON extra data and an optional launch URL. The tests pass it to
 * handleNotificationOpen along with an action button id, which is null for a plain tap, and next
 * asserts that exactly one screen was started and returns it. The friend test signs in through
 * ShopTestSupport.login and polls the server until the friendship appears. The extender test calls
 * OSNotificationExtender directly and counts the static NotificationExtenderService.displayed list
 * to tell whether a notification was shown.
 */
package com.renmenex.blob.Activities;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;

import com.onesignal.NotificationExtenderService;
import com.onesignal.OSNotificationPayload;
import com.onesignal.OSNotificationReceivedResult;
import com.onesignal.OneSignal;
import com.renmenex.blob.AppController;
import com.renmenex.blob.Models.FriendEventType;
import com.renmenex.blob.Models.PlayerInfo;
import com.renmenex.blob.Notifications.OSNotificationExtender;
import com.renmenex.blob.Other.GameSettings;
import com.renmenex.blob.network.ServerApi;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import standin.ApiServer;

import static com.renmenex.blob.Activities.ShopTestSupport.await;
import static com.renmenex.blob.Activities.ShopTestSupport.login;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /**
     * Builds a payload as OneSignal would deliver it: data is parsed into additionalData, so
     * malformed text throws JSONException, and launchUrl may be null.
     */
    private static OSNotificationPayload push(String data, String launchUrl) throws Exception {
        OSNotificationPayload payload = new OSNotificationPayload();
        payload.additionalData = new JSONObject(data);
        payload.launchURL = launchUrl;
        return payload;
    }

    /** The one screen the push opened. */
    private static Intent next() {
        // getNextStartedActivity removes the intent from Robolectric's queue, so the second call
        // must return null if the push opened only one screen. This also leaves the queue empty
        // for the next push in the same test.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        return started;
    }

    @Test
    public void eachTapOrButtonOpensWhatThePushNames() throws Exception {
        // With a null action id the payload alone decides: a push whose type is 1 and that carries
        // an ip opens MenuActivity, with that ip as a string extra.
        OneSignal.handleNotificationOpen(push("{\"type\":1,\"ip\":\"eu.game.example:4301\"}", null), null);
        Intent join = next();
        assertEquals(MenuActivity.class.getName(), join.getComponent().getClassName());
        assertEquals("eu.game.example:4301", join.getStringExtra("ip"));
        // The n_join button must lead to the same ip as a plain tap.
        OneSignal.handleNotificationOpen(push("{\"type\":1,\"ip\":\"eu.game.example:4301\"}", null), "n_join");
        assertEquals("eu.game.example:4301", next().getStringExtra("ip"));

        // n_copy puts the ip on the clipboard. The next() call after the check still drains
        // whatever screen it started, so the profile check below sees only its own intent.
        OneSignal.handleNotificationOpen(push("{\"type\":1,\"ip\":\"eu.game.example:4301\"}", null), "n_copy");
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("eu.game.example:4301", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        next();

        // A push whose type is 2 carries user_id, which must reach UserInfoActivity as the int
        // extra "id". The default of 0 makes a missing extra fail the comparison with 7.
        OneSignal.handleNotificationOpen(push("{\"type\":2,\"user_id\":7}", null), "n_profile");
        Intent profile = next();
        assertEquals(UserInfoActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(7, profile.getIntExtra("id", 0));

        // With empty data the launch URL is what gets opened, and it arrives as the intent's data
        // string.
        OneSignal.handleNotificationOpen(push("{}", "https://game.example/news"), null);
        assertEquals("https://game.example/news", next().getDataString());
    }

    @Test
    public void acceptOnAFriendRequestMakesFriends() throws Exception {
        // nanoTime makes the name unique, so each run signs in a new player with no relations left
        // over from earlier tests.
        login("push-" + System.nanoTime());
        ApiServer.askFriendship(2, AppController.playerData.getLevel());
        // n_accept on a type-2 push for user 2 answers the request that the server was just given.
        OneSignal.handleNotificationOpen(push("{\"type\":2,\"user_id\":2}", null), "n_accept");
        ArrayList<PlayerInfo> friends = new ArrayList<>();
        // Accepting goes through the network, so the lambda reloads relations on every poll until
        // one friend of level 2 is listed.
        await(() -> {
            ServerApi.loadRelations(friends, FriendEventType.FRIEND, null);
            return friends.size() == 1 && friends.get(0).getLevel() == 2;
        });
    }

    @Test
    public void theExtenderHidesTurnedOffTypesAndShowsASmartPushOnceReported() throws Exception {
        login("extender-" + System.nanoTime());
        // setupService creates the service and runs its onCreate, so processNotification can be
        // called on it directly.
        OSNotificationExtender extender = Robolectric.setupService(OSNotificationExtender.class);
        // With filtering on and friend requests turned off, the type-2 push below must not be
        // displayed.
        GameSettings.VisibilityOptions.enabled = true;
        GameSettings.VisibilityOptions.friendRequest = false;
        // displayed is static and shared between tests, so counts are compared with its size now
        // rather than with zero.
        int shown = NotificationExtenderService.displayed.size();
        OSNotificationReceivedResult received = new OSNotificationReceivedResult();
        received.payload = push("{\"type\":2,\"user_id\":2}", null);
        extender.processNotification(received);
        assertEquals(shown, NotificationExtenderService.displayed.size());

        // A type-4 push with a push_token is not shown at once: the next assert checks that
        // nothing was displayed synchronously, and await then waits for exactly one later display.
        received.payload = push("{\"type\":4,\"push_token\":\"token-1\"}", null);
        extender.processNotification(received);
        assertEquals(shown, NotificationExtenderService.displayed.size());
        await(() -> NotificationExtenderService.displayed.size() == shown + 1);
        // Restores the static setting for later tests. It is not reached if an assertion above
        // fails.
        GameSettings.VisibilityOptions.friendRequest = true;
    }
}
