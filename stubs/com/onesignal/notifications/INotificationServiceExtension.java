// Stand-in for the OneSignal 5 SDK's INotificationServiceExtension.
package com.onesignal.notifications;

public interface INotificationServiceExtension {
    void onNotificationReceived(INotificationReceivedEvent event);
}
