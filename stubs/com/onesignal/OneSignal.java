// Stand-in for the OneSignal 3 SDK's OneSignal: keeps the handlers set at start-up and this device's tags (no push
// service here; a notification reaches the app through the opened/received handlers and NotificationExtenderService).
package com.onesignal;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collection;

public class OneSignal {
    static Builder initBuilder;
    private static final JSONObject tags = new JSONObject();

    public enum OSInFocusDisplayOption {None, InAppAlert, Notification}

    public interface NotificationOpenedHandler {
        void notificationOpened(OSNotificationOpenResult result);
    }

    public interface NotificationReceivedHandler {
        void notificationReceived(OSNotification notification);
    }

    public interface ChangeTagsUpdateHandler {
        void onSuccess(JSONObject tags);

        void onFailure(SendTagsError error);
    }

    public static class SendTagsError {
        private final int code;
        private final String message;

        SendTagsError(int code, String message) {
            this.code = code;
            this.message = message;
        }

        public int getCode() {
            return code;
        }

        public String getMessage() {
            return message;
        }
    }

    public static class Builder {
        final Context context;
        NotificationOpenedHandler openedHandler;
        NotificationReceivedHandler receivedHandler;
        OSInFocusDisplayOption displayOption = OSInFocusDisplayOption.InAppAlert;
        boolean unsubscribeWhenNotificationsAreDisabled;

        Builder(Context context) {
            this.context = context;
        }

        public Builder setNotificationOpenedHandler(NotificationOpenedHandler handler) {
            openedHandler = handler;
            return this;
        }

        public Builder setNotificationReceivedHandler(NotificationReceivedHandler handler) {
            receivedHandler = handler;
            return this;
        }

        public Builder inFocusDisplaying(OSInFocusDisplayOption option) {
            displayOption = option;
            return this;
        }

        public Builder unsubscribeWhenNotificationsAreDisabled(boolean set) {
            unsubscribeWhenNotificationsAreDisabled = set;
            return this;
        }

        public void init() {
            // Only keeps this builder for handleNotificationOpen; the SDK's init also starts push
            // registration with OneSignal.
            initBuilder = this;
        }
    }

    public static Builder startInit(Context context) {
        return new Builder(context);
    }

    public static void sendTag(String key, String value) {
        synchronized (tags) {
            try {
                // Stored in this process only, where the SDK sends the tag to OneSignal's servers.
                tags.put(key, value);
            } catch (JSONException ignored) {
            }
        }
    }

    public static void deleteTags(Collection<String> keys, ChangeTagsUpdateHandler handler) {
        JSONObject left;
        synchronized (tags) {
            for (String key : keys) tags.remove(key);
            try {
                left = new JSONObject(tags.toString());
            } catch (JSONException e) {
                left = new JSONObject();
            }
        }
        // Answers at once on the calling thread and never calls onFailure, where the SDK answers
        // once its server request ends.
        if (handler != null) handler.onSuccess(left);
    }

    public static JSONObject getTags() {
        synchronized (tags) {
            try {
                return new JSONObject(tags.toString());
            } catch (JSONException e) {
                return new JSONObject();
            }
        }
    }

    /** Hands a notification the user tapped (or one of its buttons, actionId non-null) to the opened handler. */
    public static void handleNotificationOpen(OSNotificationPayload payload, String actionId) {
        if (initBuilder == null || initBuilder.openedHandler == null) return;
        OSNotificationOpenResult result = new OSNotificationOpenResult();
        result.notification = new OSNotification();
        result.notification.payload = payload;
        result.action = new OSNotificationAction();
        result.action.type = actionId == null ? OSNotificationAction.ActionType.Opened : OSNotificationAction.ActionType.ActionTaken;
        result.action.actionID = actionId;
        initBuilder.openedHandler.notificationOpened(result);
    }
}
