/*
 * Static helpers that keep a guest token and its expiry time in the app preferences and mirror the
 * usable value into GameSettings.guestToken. loadGuestToken copies a stored token only while its
 * expiry lies ahead; saveGuestToken and clearGuestToken update the field and the preferences
 * together.
 */
package com.renmenex.blob.Models;

import android.content.SharedPreferences;

import com.renmenex.blob.AppController;
import com.renmenex.blob.Other.GameSettings;

/**
 * Keeps the guest token (from the captcha check) in the preferences until it expires, and puts a
 * live one into GameSettings.guestToken for the game connection.
 */
public class GuestTokenStore {
    private static final String TOKEN = "guestToken";
    private static final String EXPIRES = "guestTokenExpires";

    public static void loadGuestToken() {
        SharedPreferences prefs = AppController.getPreferences();
        // A missing expiry reads as 0, so a token saved without one always counts as expired.
        long expires = prefs.getLong(EXPIRES, 0);
        // An expired token stays in the preferences; only the in-memory field becomes null.
        GameSettings.guestToken = expires > System.currentTimeMillis() ? prefs.getString(TOKEN, null) : null;
    }

    /**
     * lifespan is in seconds.
     */
    public static void saveGuestToken(String token, long lifespan) {
        GameSettings.guestToken = token;
        AppController.getPreferences().edit()
                .putString(TOKEN, token)
                .putLong(EXPIRES, System.currentTimeMillis() + lifespan * 1000)
                .apply();
    }

    public static void clearGuestToken() {
        GameSettings.guestToken = null;
        // Both keys are removed, so a later loadGuestToken reads no expiry and sets null.
        AppController.getPreferences().edit().remove(TOKEN).remove(EXPIRES).apply();
    }
}
