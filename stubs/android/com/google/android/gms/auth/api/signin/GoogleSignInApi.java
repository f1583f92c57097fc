// Stand-in for Play services' GoogleSignInApi, which needs the Play services app: the intent that
// opens Google's sign-in screen, reading that screen's result, and signing out of the client.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public final class GoogleSignInApi {
    private static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";

    /** Opens Google's sign-in screen. */
    public Intent getSignInIntent(GoogleApiClient client) {
        return new Intent(ACTION_SIGN_IN).setPackage("com.google.android.gms");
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
