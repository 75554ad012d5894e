// Stand-in for the Facebook SDK's AccessToken: the signed-in user's id.
package com.facebook;

/**
 * Carries only a user id, while the SDK's token also holds the token string, app id and
 * permissions.
 */
public class AccessToken {
    private final String userId;

    public AccessToken(String userId) {
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }
}
