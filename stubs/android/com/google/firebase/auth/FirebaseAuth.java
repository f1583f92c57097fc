// Stand-in for Firebase Auth's FirebaseAuth (Firebase is not served here): web sign-in with an
// outside provider, the current user and sign-out. The provider's sign-in page is played by the
// run: it sets loginUid and loginEmail to the account the user signs in with there (loginUid null:
// the user closes the page).
package com.google.firebase.auth;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.FirebaseException;

import java.util.Collections;

public class FirebaseAuth {
    public static volatile String loginUid;
    public static volatile String loginEmail;

    private static final FirebaseAuth instance = new FirebaseAuth();

    private volatile FirebaseUser currentUser;

    public static FirebaseAuth getInstance() {
        return instance;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    /** A sign-in here finishes before it returns its task, so none is ever left pending. */
    public Task<AuthResult> getPendingAuthResult() {
        return null;
    }

    /** The page answers on the main thread, after this has returned the task. */
    public Task<AuthResult> startActivityForSignInWithProvider(Activity activity, OAuthProvider provider) {
        TaskCompletionSource<AuthResult> source = new TaskCompletionSource<>();
        String uid = loginUid;
        String email = loginEmail;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (uid == null) {
                source.setException(new FirebaseException("The sign-in page was closed"));
                return;
            }
            UserInfo profile = new UserInfo(provider.getProviderId(), uid, email, null);
            FirebaseUser user = new FirebaseUser(Collections.singletonList(profile));
            currentUser = user;
            source.setResult(new AuthResult(user));
        });
        return source.getTask();
    }

    public void signOut() {
        currentUser = null;
    }
}
