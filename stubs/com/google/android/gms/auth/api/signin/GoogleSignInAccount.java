// Stand-in for Google Play services' GoogleSignInAccount.
package com.google.android.gms.auth.api.signin;

import android.net.Uri;

/**
 * Has no given or family name, unlike the Play services account.
 */
public class GoogleSignInAccount {
    private final String id, idToken, displayName, email, serverAuthCode;
    private final Uri photoUrl;

    GoogleSignInAccount(String id, String idToken, String displayName, Uri photoUrl, String email, String serverAuthCode) {
        this.id = id;
        this.idToken = idToken;
        this.displayName = displayName;
        this.photoUrl = photoUrl;
        this.email = email;
        this.serverAuthCode = serverAuthCode;
    }

    public String getId() {
        return id;
    }

    public String getIdToken() {
        return idToken;
    }

    public String getDisplayName() {
        return displayName;
    }

    public Uri getPhotoUrl() {
        return photoUrl;
    }

    public String getEmail() {
        return email;
    }

    public String getServerAuthCode() {
        return serverAuthCode;
    }
}
