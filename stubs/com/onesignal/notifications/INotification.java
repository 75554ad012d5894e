// Stand-in for the OneSignal 5 SDK's INotification (only NotificationServiceExtension, an unregistered file, uses it).
package com.onesignal.notifications;

import org.json.JSONObject;

public interface INotification {
    JSONObject getAdditionalData();

    void display();
}
