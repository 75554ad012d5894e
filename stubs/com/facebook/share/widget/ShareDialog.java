// Stand-in for the Facebook SDK's ShareDialog: nobody can post here, so a share is cancelled (what unlocks on a share
// stays locked); only a test's own call to userPosts() makes the next share a post, whose id the callback hears.
package com.facebook.share.widget;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;

public class ShareDialog {
    private static int posts;
    private static boolean userPosts;
    private FacebookCallback<Sharer.Result> callback;

    public ShareDialog(Activity activity) {
    }

    public static void userPosts() {
        userPosts = true;
    }

    public static boolean canShow(Class<?> contentType) {
        return contentType == ShareLinkContent.class;
    }

    /**
     * The callbackManager is ignored, as show answers the callback directly.
     */
    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
        this.callback = callback;
    }

    /**
     * Opens no dialog and ignores the content.
     */
    public void show(ShareLinkContent content) {
        final FacebookCallback<Sharer.Result> target = callback;
        final boolean posted = userPosts;
        userPosts = false;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (target == null) return;
            // Post ids count up from "1" across all dialogs, since posts is static.
            if (posted) target.onSuccess(new Sharer.Result(String.valueOf(++posts)));
            else target.onCancel();
        });
    }
}
