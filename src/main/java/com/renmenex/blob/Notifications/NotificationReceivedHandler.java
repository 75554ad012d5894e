package com.renmenex.blob.Notifications;

import com.onesignal.r1;
import com.onesignal.u0;

import org.json.JSONObject;

public class NotificationReceivedHandler implements r1.y {
    @Override
    public void a(u0 notification) {
        JSONObject data = notification.a.e;
    }
}
