// Stand-in for Play services' GoogleSignInAccount, which needs the Play services app: the account
// that Google's sign-in screen returns in its result intent under EXTRA.
package com.google.android.gms.auth.api.signin;

import android.net.Uri;

import java.io.Serializable;

public final class GoogleSignInAccount implements Serializable {
    public static final String EXTRA = "googleSignInAccount";

    private final String id;
    private final String email;
    private final String photoUrl;
    private final String idToken;

    public GoogleSignInAccount(String id, String email, String photoUrl, String idToken) {
        this.id = id;
        this.email = email;
        this.photoUrl = photoUrl;
        this.idToken = idToken;
    }

    public String getId() {
        return id;
    }

    public String getEmail() {
        return email;
    }

    public Uri getPhotoUrl() {
        return photoUrl == null ? null : Uri.parse(photoUrl);
    }

    public String getIdToken() {
        return idToken;
    }
}
