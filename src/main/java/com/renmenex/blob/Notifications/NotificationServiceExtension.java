/*
 * Decides whether each incoming push is shown, using the numeric "type" in its additional data,
 * which is 0 when the data is missing. For each recognised type, automatic display is prevented
 * and the notification is shown only when both that type's visibility option and the global
 * enabled option are set. UNKNOWN skips the enabled check and is displayed. SMART_PUSH sends the
 * payload's push_token to the server and displays only from the server callback.
 */
package com.renmenex.blob.Notifications;

import com.renmenex.blob.network.ServerApi;

import android.os.Message;

import com.onesignal.notifications.INotificationReceivedEvent;
import com.onesignal.notifications.INotificationServiceExtension;

import com.renmenex.blob.Other.GameSettings;

import org.json.JSONObject;

import com.renmenex.blob.Models.NotificationType;

public class NotificationServiceExtension implements INotificationServiceExtension {

    @Override
    public void onNotificationReceived(INotificationReceivedEvent event) {

        JSONObject data = event.getNotification().getAdditionalData();
        boolean shouldSend = true;
        NotificationType type = NotificationType.fromId(data != null ? data.optInt("type", 0) : 0);
        if (type != NotificationType.UNKNOWN)
            event.preventDefault();

        switch (type) {
            case JOIN_SERVER: {
                shouldSend = GameSettings.VisibilityOptions.joinServer;
                break;
            }
            case FRIEND_REQUEST: {
                shouldSend = GameSettings.VisibilityOptions.friendRequest;
                break;
            }
            case FRIEND_ACCEPTED: {
                shouldSend = GameSettings.VisibilityOptions.friendAccepted;
                break;
            }
            case SMART_PUSH: {
                if (data != null) {
                    ServerApi.sendPushToken(
                            data.optString("push_token", ""),
                            msg -> NotificationServiceExtension.displayNotification(event, msg)
                    );
                }
                break;
            }
        }
        // For example, FRIEND_REQUEST with friendRequest true but enabled false is not shown,
        // while UNKNOWN still shows.
        shouldSend = shouldSend && (GameSettings.VisibilityOptions.enabled || type == NotificationType.UNKNOWN);
        // SMART_PUSH is left out here because its display happens in the sendPushToken callback,
        // whatever shouldSend holds.
        if (type != NotificationType.SMART_PUSH && shouldSend)
            event.getNotification().display();
    }

    private static boolean displayNotification(INotificationReceivedEvent event, Message msg) {
        event.getNotification().display();
        return false;
    }
}
