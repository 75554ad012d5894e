// Stand-in for the OneSignal 3 SDK's NotificationExtenderService: processNotification runs the subclass's
// onNotificationProcessing and, unless it returns true, shows the notification; displayNotification shows it.
package com.onesignal;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.List;

public abstract class NotificationExtenderService extends Service {
    private static int lastId;
    /** Notifications shown so far, newest last. */
    public static final List<OSNotificationPayload> displayed = new ArrayList<>();
    private OSNotificationReceivedResult current;

    public static class OverrideSettings {
        public Integer androidNotificationId;
    }

    protected abstract boolean onNotificationProcessing(OSNotificationReceivedResult notification);

    public final void processNotification(OSNotificationReceivedResult notification) {
        current = notification;
        if (!onNotificationProcessing(notification)) displayNotification(null);
    }

    protected final OSNotificationDisplayedResult displayNotification(OverrideSettings overrideSettings) {
        OSNotificationDisplayedResult result = new OSNotificationDisplayedResult();
        result.androidNotificationId = overrideSettings != null && overrideSettings.androidNotificationId != null
                ? overrideSettings.androidNotificationId : ++lastId;
        // Only records the payload in displayed; the OneSignal SDK posts an Android notification
        // here.
        synchronized (displayed) {
            displayed.add(current.payload);
        }
        return result;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
