// Stand-in for the OneSignal 3 SDK's OSNotificationDisplayedResult.
package com.onesignal;

public class OSNotificationDisplayedResult {
    public int androidNotificationId;
}
