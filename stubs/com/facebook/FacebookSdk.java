// Stand-in for the Facebook SDK's FacebookSdk: the application context is the running application's (the SDK
// initialises itself at start-up, so it is known even before sdkInitialize is called).
package com.facebook;

import android.content.Context;

public class FacebookSdk {
    /**
     * Does nothing, while the SDK's call sets the SDK up.
     */
    public static void sdkInitialize(Context context) {
    }

    public static Context getApplicationContext() {
        try {
            return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("No application is running", e);
        }
    }
}
