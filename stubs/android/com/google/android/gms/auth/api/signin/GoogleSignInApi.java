// Stand-in for Play services' GoogleSignInApi, which needs the Play services app: the intent that
// opens Google's sign-in screen, reading that screen's result, and signing out of the client.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public final class GoogleSignInApi {
    private static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";
    private static final String EXTRA_SERVER_CLIENT_ID = "serverClientId";
    private static final String EXTRA_EMAIL_REQUESTED = "emailRequested";

    /** Opens Google's sign-in screen with what the client's options ask for. */
    public Intent getSignInIntent(GoogleApiClient client) {
        GoogleSignInOptions options = client.getOptions(Auth.GOOGLE_SIGN_IN_API);
        return new Intent(ACTION_SIGN_IN)
                .setPackage("com.google.android.gms")
                .putExtra(EXTRA_SERVER_CLIENT_ID, options.getServerClientId())
                .putExtra(EXTRA_EMAIL_REQUESTED, options.isEmailRequested());
    }

    /** The screen's result intent holds the account the user chose; without one it was cancelled. */
    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        GoogleSignInAccount account = (GoogleSignInAccount) data.getSerializableExtra(GoogleSignInAccount.EXTRA);
        return new GoogleSignInResult(account,
                account != null ? new Status(CommonStatusCodes.SUCCESS) : new Status(CommonStatusCodes.CANCELED));
    }

    public PendingResult<Status> signOut(GoogleApiClient client) {
        return new PendingResult<>(client.isConnected()
                ? new Status(CommonStatusCodes.SUCCESS)
                : new Status(CommonStatusCodes.API_NOT_CONNECTED));
    }
}
