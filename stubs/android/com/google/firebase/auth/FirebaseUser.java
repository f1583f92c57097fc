// Stand-in for Firebase Auth's FirebaseUser (Firebase is not served here): the signed-in Firebase
// user, its linked provider profiles and its ID token.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class FirebaseUser {
    private final List<UserInfo> providerData;
    private String idToken;

    FirebaseUser(List<UserInfo> providerData) {
        this.providerData = Collections.unmodifiableList(providerData);
    }

    public List<UserInfo> getProviderData() {
        return providerData;
    }

    /** Firebase issues a new ID token when asked to refresh, or when none was issued yet. */
    public synchronized Task<GetTokenResult> getIdToken(boolean forceRefresh) {
        if (forceRefresh || idToken == null) {
            idToken = UUID.randomUUID().toString();
        }
        return Tasks.forResult(new GetTokenResult(idToken));
    }
}
