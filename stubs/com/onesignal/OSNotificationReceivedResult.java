// Stand-in for the OneSignal 3 SDK's OSNotificationReceivedResult.
package com.onesignal;

public class OSNotificationReceivedResult {
    public OSNotificationPayload payload;
    public boolean restoring;
    public boolean isAppInFocus;
}
