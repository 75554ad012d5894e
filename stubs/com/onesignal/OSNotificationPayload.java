// Stand-in for the OneSignal 3 SDK's OSNotificationPayload.
package com.onesignal;

import org.json.JSONObject;

public class OSNotificationPayload {
    public String notificationID;
    public String title, body;
    public JSONObject additionalData;
    public String launchURL;
}
