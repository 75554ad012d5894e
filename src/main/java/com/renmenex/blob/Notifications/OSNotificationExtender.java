/*
 * Decides for each incoming OneSignal push whether it is shown, using the type in the payload's
 * extra data and the flags in GameSettings.VisibilityOptions. Returning true from
 * onNotificationProcessing keeps OneSignal from displaying the notification. A smart push is never
 * shown directly: it posts its token to the server, and the reply callback displays a notification
 * with default override settings.
 */
package com.renmenex.blob.Notifications;

import android.os.Message;

import com.renmenex.blob.Models.NotificationType;
import com.renmenex.blob.Other.GameSettings;
import com.renmenex.blob.network.ServerApi;
import com.onesignal.OSNotificationReceivedResult;
import com.onesignal.NotificationExtenderService;

import org.json.JSONObject;

public class OSNotificationExtender extends NotificationExtenderService {
    @Override
    protected boolean onNotificationProcessing(OSNotificationReceivedResult notification) {
        NotificationType notificationType;
        // This default stands whenever the master-switch condition below is false.
        boolean suppressNotification = true;
        boolean suppressByType = false;
        JSONObject jsonObject = notification.payload.additionalData;

        // Parse notification type to enum (0 if json is not present)
        notificationType = NotificationType.fromId(jsonObject != null ? jsonObject.optInt("type", 0) : 0);

        switch (notificationType) {
            case JOIN_SERVER:
                // Example: JOIN_SERVER with joinServer false gives suppressByType true, and with
                // enabled true the method returns true, so nothing is shown.
                suppressByType = !GameSettings.VisibilityOptions.joinServer;
                break;
            case FRIEND_REQUEST:
                suppressByType = !GameSettings.VisibilityOptions.friendRequest;
                break;
            case FRIEND_ACCEPTED:
                suppressByType = !GameSettings.VisibilityOptions.friendAccepted;
                break;
            case UNKNOWN:
                break;
            case SMART_PUSH:
                if (jsonObject != null) {
                    // An empty token is sent when the "push_token" key is missing.
                    ServerApi.sendPushToken(jsonObject.optString("push_token", ""), this::handlePushResult);
                }
                suppressByType = true;
                break;
            default:
                break;
        }

        // While notifications are disabled every known type stays suppressed
        if (notificationType == NotificationType.UNKNOWN || GameSettings.VisibilityOptions.enabled) {
            // UNKNOWN skips the master switch: with enabled false an unknown push is still shown,
            // because suppressByType stays false for it.
            suppressNotification = suppressByType;
        }

        if (suppressNotification) {
            this.onHandled();
        }

        return suppressNotification;
    }

    private boolean handlePushResult(Message message) {
        final OverrideSettings result = new OverrideSettings();
        displayNotification(result);
        return false;
    }

    private void onHandled() {

    }
}
