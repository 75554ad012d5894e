/*
 * Keeps only the user id from the constructor's arguments and exposes it through getUserId.
 */
package com.renmenex.blob.Socials;

/**
 * The Google account GoogleLogin hands to its callback; the game server knows the account by its id.
 */
public class GoogleLoginResult {
    private final String userId;

    public GoogleLoginResult(String userId, String idToken, String name, String photoUrl, String email, String authCode) {
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }
}
