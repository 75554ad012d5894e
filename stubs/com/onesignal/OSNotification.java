// Stand-in for the OneSignal 3 SDK's OSNotification.
package com.onesignal;

public class OSNotification {
    public boolean isAppInFocus;
    public boolean shown;
    public OSNotificationPayload payload;
}
