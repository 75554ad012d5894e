/*
 * Process-wide holder of the signed-in user id. It is kept in memory only, the context arguments
 * are not read, and an empty string means no user.
 */
package com.renmenex.blob.Socials;

import android.content.Context;

public class SocialSession {
    private static SocialSession instance = new SocialSession();
    private String userId = "";

    private SocialSession() {

    }

    public static SocialSession getInstance() {
        return instance;
    }

    public String getUserId(Context context) {
        return userId;
    }

    public void setUserId(Context context, String userId) {
        this.userId = userId;
    }
}
