/*
 * Receives OneSignal notifications that arrive while the app runs; the callback only reads the
 * payload's extra JSON into a local variable.
 */
package com.renmenex.blob.Notifications;

import com.onesignal.OneSignal;
import com.onesignal.OSNotification;

import org.json.JSONObject;

public class NotificationReceivedHandler implements OneSignal.NotificationReceivedHandler {
    @Override
    public void notificationReceived(OSNotification notification) {
        JSONObject data = notification.payload.additionalData;
    }
}
