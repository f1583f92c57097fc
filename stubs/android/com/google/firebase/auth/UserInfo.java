// Stand-in for Firebase Auth's UserInfo (Firebase is not served here): a user's profile at one
// provider linked to the Firebase user.
package com.google.firebase.auth;

import android.net.Uri;

public class UserInfo {
    private final String providerId;
    private final String uid;
    private final String email;
    private final Uri photoUrl;

    UserInfo(String providerId, String uid, String email, Uri photoUrl) {
        this.providerId = providerId;
        this.uid = uid;
        this.email = email;
        this.photoUrl = photoUrl;
    }

    public String getProviderId() {
        return providerId;
    }

    public String getUid() {
        return uid;
    }

    public String getEmail() {
        return email;
    }

    public Uri getPhotoUrl() {
        return photoUrl;
    }
}
