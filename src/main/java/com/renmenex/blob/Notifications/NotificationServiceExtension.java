package com.renmenex.blob.Notifications;

import aa.NetworkRequests;

import android.os.Message;

import com.onesignal.notifications.INotificationReceivedEvent;
import com.onesignal.notifications.INotificationServiceExtension;

import da.GameFlags;

import org.json.JSONObject;

import z9.NotificationType;

public class NotificationServiceExtension implements INotificationServiceExtension {

    @Override
    public void onNotificationReceived(INotificationReceivedEvent event) {

        JSONObject data = event.getNotification().getAdditionalData();
        boolean shouldSend = true;
        // Missing additional data or a missing "type" field gives the value 0.
        NotificationType type = NotificationType.fromValue(data != null ? data.optInt("type", 0) : 0);
        // For any known type the default display is suppressed, so the code below alone decides
        // whether to show it. UNKNOWN keeps the default handling.
        if (type != NotificationType.UNKNOWN)
            event.preventDefault();

        switch (type) {
            case JOIN_SERVER: {
                shouldSend = GameFlags.ModeFlags.joinServerNotifications;
                break;
            }
            case FRIEND_REQUEST: {
                shouldSend = GameFlags.ModeFlags.friendRequestNotifications;
                break;
            }
            case FRIEND_ACCEPTED: {
                shouldSend = GameFlags.ModeFlags.friendAcceptedNotifications;
                break;
            }
            case SMART_PUSH: {
                // SMART_PUSH is shown only from the token request's callback, never by the display
                // call at the end. Without data it is not shown at all.
                if (data != null) {
                    NetworkRequests.sendPushToken(
                            data.optString("push_token", ""),
                            msg -> NotificationServiceExtension.displayNotification(event, msg)
                    );
                }
                break;
            }
        }
        // notificationsEnabled gates every known type; UNKNOWN notifications pass regardless of
        // it.
        shouldSend = shouldSend && (GameFlags.ModeFlags.notificationsEnabled || type == NotificationType.UNKNOWN);
        if (type != NotificationType.SMART_PUSH && shouldSend)
            event.getNotification().display();
    }

    private static boolean displayNotification(INotificationReceivedEvent event, Message msg) {
        event.getNotification().display();
        return false;
    }
}
