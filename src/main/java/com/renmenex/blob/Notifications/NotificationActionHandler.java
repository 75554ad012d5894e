/*
 * Handles taps on OneSignal notifications by routing on the payload's "type" field and on the
 * tapped button. notificationOpened reads the click type, the button id, the extra JSON and the
 * launch URL. It then either opens a screen and returns, or does a side action and falls through
 * to a shared end step. Join requests go through confirmCloseGameAndJoin, which asks first on top
 * of a visible game before openMenuWithIp restarts the menu task with the server address. The end
 * step opens the launch URL when there is one, and otherwise opens the menu only when no game
 * activity exists.
 */
package com.renmenex.blob.Notifications;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.facebook.FacebookSdk;
import com.renmenex.blob.Activities.GameActivity;
import com.renmenex.blob.Activities.MenuActivity;
import com.renmenex.blob.Activities.UserInfoActivity;
import com.renmenex.blob.Models.FriendEventType;
import com.renmenex.blob.Models.NotificationType;
import com.renmenex.blob.R;
import com.renmenex.blob.network.ServerApi;
import com.renmenex.blob.utils.ClipboardHelper;
import com.onesignal.OneSignal;
import com.onesignal.OSNotificationAction;
import com.onesignal.OSNotificationOpenResult;
import com.onesignal.OSNotificationPayload;

import org.json.JSONObject;

public class NotificationActionHandler implements OneSignal.NotificationOpenedHandler {

    /**
     * Confirm action of the close-game warning; it opens the menu with the chosen server address.
     */
    private void openMenuAfterConfirm(String ip, SweetAlertDialog sDialog){
        openMenuWithIp(ip);
    }

    /**
     * Starts a fresh menu task only when GameActivity has no instance and is not visible, so a tap
     * that reaches this step never tears down a running game. Example: with a game open, tapping a
     * friend-accepted button on a notification with no launch URL changes nothing.
     */
    private void openMenu() {
        if (GameActivity.instance == null && !GameActivity.visible) {
            Intent i = new Intent(FacebookSdk.getApplicationContext(), MenuActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            FacebookSdk.getApplicationContext().startActivity(i);
        }
    }

    /**
     * Opens the profile screen with the id in the "id" extra. NEW_TASK is required because the
     * start comes from the application context rather than an activity. A missing user_id arrives
     * here as 0.
     */
    private void openUserInfo(int userId) {
        Intent i = new Intent(FacebookSdk.getApplicationContext() , UserInfoActivity.class);
        i.putExtra("id", userId);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        FacebookSdk.getApplicationContext().startActivity(i);
    }

    /**
     * Attempt to open external url, if url is not empty
     * @param url Url to open
     * @return True if URL was opened
     */
    private boolean openUrl(String url) {
        // A null or empty URL returns false, so notificationOpened falls back to opening the menu.
        if (url != null && !url.isEmpty()) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setData(Uri.parse(url));
            FacebookSdk.getApplicationContext().startActivity(intent);
            return true;
        }
        return false;
    }

    /**
     * A visible game first gets a warning dialog on top of GameActivity; confirming opens the menu
     * with the address, and cancelling leaves the game running. With no visible game the menu
     * opens at once.
     */
    private void confirmCloseGameAndJoin(String ip) {
        if (GameActivity.instance != null && GameActivity.visible) {
            final Activity activity = GameActivity.instance;
            SweetAlertDialog abDialog  = new SweetAlertDialog(activity, SweetAlertDialog.WARNING_TYPE);
            abDialog.setContentText("Current game will be closed!");
            abDialog.setConfirmButton(activity.getString(R.string.ok), sDialog -> openMenuAfterConfirm(ip, sDialog));
            abDialog.setCancelButton(activity.getString(R.string.cancel), null);
            abDialog.show();
        } else {
            openMenuWithIp(ip);
        }
    }

    private void openMenuWithIp(String ip) {
        Intent i = new Intent(FacebookSdk.getApplicationContext(), MenuActivity.class);
        // CLEAR_TASK can only be used together with NEW_TASK; it finishes the activities of the
        // existing task, which is why the game closes once the user confirms.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // May be null when the payload has no "ip" key.
        i.putExtra("ip", ip);
        FacebookSdk.getApplicationContext().startActivity(i);
    }

    @Override
    public void notificationOpened(OSNotificationOpenResult result) {
        // actionID is only read for clicks other than Opened; handled Opened clicks, n_join and
        // n_profile return early and skip the url/menu fallback.
        final String actionID = result.action.actionID;
        // Opened means the body of the notification was tapped; other click types are button taps
        // identified by actionID.
        final OSNotificationAction.ActionType clickType = result.action.type;
        final OSNotificationPayload notification  = result.notification.payload;

        final JSONObject jsonData =  notification.additionalData;
        final String launchUrl = notification.launchURL;

        // Without extra data the type cannot be read, so only the URL-or-menu end step runs.
        if (jsonData != null) {
            NotificationType notificationType;

            final String ip = jsonData.optString("ip", null);
            final int userId;

            // A missing "type" key reads as 0 before conversion. Types without a case below, such
            // as SMART_PUSH, go straight to the end step.
            notificationType = NotificationType.fromId(jsonData.optInt("type"));
            switch (notificationType) {
                case JOIN_SERVER:
                    if (clickType == OSNotificationAction.ActionType.Opened) {
                        // Check if game is active, if so, show dialog to close game
                        confirmCloseGameAndJoin(ip);
                        return;
                    } else {
                        switch (actionID) {
                            case "n_join":
                                confirmCloseGameAndJoin(ip);
                                return;
                            // Copies the address and, unlike a join, carries on to the end step,
                            // so the launch URL or the menu may still open.
                            case "n_copy":
                                ClipboardHelper.copyToClipboard(FacebookSdk.getApplicationContext(), ip, true);
                                break;
                        }
                    }
                    break;
                case FRIEND_ACCEPTED:
                    // Only a tap on the body has a target here; any button on this type falls
                    // through to the end step.
                    if (clickType == OSNotificationAction.ActionType.Opened) {
                        openUserInfo(jsonData.optInt("user_id", 0));
                        return;
                    }
                    break;
                case FRIEND_REQUEST:
                    // Read once for both the body tap and the buttons; 0 when the key is absent.
                    userId = jsonData.optInt("user_id", 0);
                    if (clickType == OSNotificationAction.ActionType.Opened) {
                        openUserInfo(userId);
                        return;
                    } else {
                        switch (actionID) {
                            case "n_accept":
                                // Sends the friend relation with no callback, then carries on to
                                // the end step.
                                ServerApi.setRelation(userId, FriendEventType.FRIEND, null);
                                break;
                            case "n_profile":
                                openUserInfo(userId);
                                return;
                        }
                    }
                    break;
                case UNKNOWN:
                    // If there's an url in notification handle at the end of the method
                    break;
            }
        }

        // If there's url open url, otherwise fallback to open menu
        if (!openUrl(launchUrl)) {
            openMenu();
        }
    }
}
