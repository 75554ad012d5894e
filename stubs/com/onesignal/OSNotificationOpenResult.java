// Stand-in for the OneSignal 3 SDK's OSNotificationOpenResult.
package com.onesignal;

public class OSNotificationOpenResult {
    public OSNotification notification;
    public OSNotificationAction action;
}
