package com.renmenex.blob.Notifications;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import cn.pedant.SweetAlert.l_2;

import com.facebook.h_2;
import com.renmenex.blob.Activities.GameActivity;
import com.renmenex.blob.Activities.MenuActivity;
import com.renmenex.blob.Activities.UserInfoActivity;
import com.renmenex.blob.Models.FriendEventType;
import com.renmenex.blob.Models.NotificationType;
import com.renmenex.blob.R;
import com.renmenex.blob.network.ServerApi;
import com.renmenex.blob.util.ClipboardHelper;
import com.onesignal.r1;
import com.onesignal.v0;
import com.onesignal.y0;
import com.onesignal.z0;

import org.json.JSONObject;

public class NotificationActionHandler implements r1.x {

    private void openMenuAfterConfirm(String ip, l_2 sDialog){
        openMenuWithIp(ip);
    }

    /**
     * Only starts the menu when no game instance exists and none is visible; otherwise nothing
     * opens.
     */
    private void openMenu() {
        if (GameActivity.instance == null && !GameActivity.visible) {
            Intent i = new Intent(h_2.e(), MenuActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            h_2.e().startActivity(i);
        }
    }

    private void openUserInfo(int userId) {
        Intent i = new Intent(h_2.e() , UserInfoActivity.class);
        i.putExtra("id", userId);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        h_2.e().startActivity(i);
    }

    /**
     * Attempt to open external url, if url is not empty
     * @param url Url to open
     * @return True if URL was opened
     */
    private boolean openUrl(String url) {
        if (url != null && !url.isEmpty()) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setData(Uri.parse(url));
            h_2.e().startActivity(intent);
            return true;
        }
        return false;
    }

    /**
     * With a game on screen the user must confirm before the menu restarts with the server ip;
     * otherwise it opens directly.
     */
    private void confirmCloseGameAndJoin(String ip) {
        if (GameActivity.instance != null && GameActivity.visible) {
            final Activity activity = GameActivity.instance;
            l_2 abDialog  = new l_2(activity, 3);
            abDialog.t("Current game will be closed!");
            abDialog.q(activity.getString(R.string.ok), sDialog -> openMenuAfterConfirm(ip, sDialog));
            abDialog.m(activity.getString(R.string.cancel), null);
            abDialog.show();
        } else {
            openMenuWithIp(ip);
        }
    }

    /**
     * NEW_TASK with CLEAR_TASK clears the existing task before MenuActivity starts, which is why a
     * visible game asks for confirmation first.
     */
    private void openMenuWithIp(String ip) {
        Intent i = new Intent(h_2.e(), MenuActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        i.putExtra("ip", ip);
        h_2.e().startActivity(i);
    }

    @Override
    public void a(y0 result) {
        // actionID is only read for clicks other than Opened; handled Opened clicks return early
        // and skip the url/menu fallback.
        final String actionID = result.b.b;
        final v0.a clickType = result.b.a;
        final z0 notification  = result.a.a;

        final JSONObject jsonData =  notification.e;
        final String launchUrl = notification.f;

        if (jsonData != null) {
            NotificationType notificationType;

            // ip is null when the key is missing and is passed on as is.
            final String ip = jsonData.optString("ip", null);
            final int userId;

            // optInt without a default gives 0 for a missing or non-numeric type.
            notificationType = NotificationType.fromId(jsonData.optInt("type"));
            switch (notificationType) {
                case JOIN_SERVER:
                    if (clickType == v0.a.Opened) {
                        // Check if game is active, if so, show dialog to close game
                        confirmCloseGameAndJoin(ip);
                        return;
                    } else {
                        // Unmatched action ids do nothing here and reach the url/menu fallback
                        // below.
                        switch (actionID) {
                            case "n_join":
                                confirmCloseGameAndJoin(ip);
                                break;
                            case "n_copy":
                                ClipboardHelper.copyToClipboard(h_2.e(), ip, true);
                                break;
                        }
                    }
                    break;
                // Only Opened clicks are handled; button clicks reach the fallback.
                case FRIEND_ACCEPTED:
                    if (clickType == v0.a.Opened) {
                        openUserInfo(jsonData.optInt("user_id", 0));
                        return;
                    }
                    break;
                case FRIEND_REQUEST:
                    // user_id falls back to 0 when missing.
                    userId = jsonData.optInt("user_id", 0);
                    if (clickType == v0.a.Opened) {
                        openUserInfo(userId);
                        return;
                    } else {
                        switch (actionID) {
                            case "n_accept":
                                // Sent with no callback; the method then still reaches the
                                // fallback, opening the launch url or the menu.
                                ServerApi.setRelation(userId, FriendEventType.FRIEND, null);
                                break;
                            case "n_profile":
                                openUserInfo(userId);
                                break;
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
