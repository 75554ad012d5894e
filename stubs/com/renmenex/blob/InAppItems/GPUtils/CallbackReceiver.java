// Stand-in for the Play in-app billing v3 helper's IabBroadcastReceiver (PURCHASES_UPDATED -> callback).
package com.renmenex.blob.InAppItems.GPUtils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class CallbackReceiver extends BroadcastReceiver {
    public interface Callback2 {
        void onAction();
    }

    private final Callback2 callback;

    public CallbackReceiver(Callback2 callback) {
        this.callback = callback;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (callback != null) callback.onAction();
    }
}
