// Stand-in for the OneSignal 5 SDK's INotificationReceivedEvent.
package com.onesignal.notifications;

public interface INotificationReceivedEvent {
    INotification getNotification();

    void preventDefault();
}
