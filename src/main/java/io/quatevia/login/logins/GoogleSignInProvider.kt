/*
 * Wraps Google Sign-In behind the SignInProvider interface. The constructor builds one
 * GoogleApiClient that asks for an ID token and the email address. requestSignIn stores the
 * caller's callbacks and starts the sign-in activity; the host activity must then pass its result
 * to onActivityResultForSignIn, which turns the returned account into an Identity. Sign-out runs
 * on a background thread, connecting the client first if it is not connected.
 */
package io.quatevia.login.logins

import android.app.Activity
import android.content.Context
import android.content.Intent

import com.google.android.gms.auth.api.Auth
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.GoogleApiClient

import io.quatevia.login.Identity
import io.quatevia.login.utils.LogUtil

internal class GoogleSignInProvider(context: Context) : SignInProvider {

    companion object {
        val LOG_TAG = GoogleSignInProvider::class.java.simpleName
        private const val GOOGLE_AUTH_SERVER_ID =
            "YOUR_GOOGLE_SERVER_CLIENT_ID.apps.googleusercontent.com"
        /**
         * Request code given to startActivityForResult; onActivityResultForSignIn ignores results
         * that carry any other code.
         */
        const val RC_GOOGLE_SIGN_IN = 9001
    }

    /**
     * Built from the application context and shared by sign-in intent creation and sign-out.
     */
    val googleApiClient: GoogleApiClient

    init {
        val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .requestIdToken(GOOGLE_AUTH_SERVER_ID)
            .requestEmail()
            .build()
        googleApiClient = GoogleApiClient.Builder(context.applicationContext)
            .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
            .build()
    }

    /**
     * Set by the latest requestSignIn call; a later call replaces them, so only the most recent
     * caller hears the result.
     */
    private var onSuccess: ((Identity) -> Unit)? = null
    private var onError: (() -> Unit)? = null

    override fun requestSignIn(activity : Activity, onSuccess: (Identity) -> Unit, onError: () -> Unit) {
        this.onSuccess = onSuccess
        this.onError = onError

        val signInIntent = Auth.GoogleSignInApi.getSignInIntent(googleApiClient)
        activity.startActivityForResult(signInIntent, RC_GOOGLE_SIGN_IN)
    }

    override fun requestSignOut(context: Context, onComplete: (Boolean) -> Unit) {
        // Connecting blocks, so the sign-out runs on its own thread
        val thread = Thread(Runnable {
            // The sign-out request needs a connected client, so an unconnected one is connected
            // synchronously here.
            if (!googleApiClient.isConnected) {
                googleApiClient.blockingConnect()
            }
            Auth.GoogleSignInApi.signOut(googleApiClient)
                .setResultCallback {
                    LogUtil.d(LOG_TAG, "SignOut result : ${it.statusCode}, message : ${it.statusMessage}")
                    // Only the success flag reaches the caller; the status code and message go to
                    // the log.
                    onComplete(it.isSuccess)
                }
        })
        thread.start()
    }

    override fun onActivityResultForSignIn(context: Context, requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            RC_GOOGLE_SIGN_IN -> {
                if (data != null) {
                    val result = Auth.GoogleSignInApi.getSignInResultFromIntent(data)
                    val account = result.signInAccount
                    // Both conditions must hold, so a successful status without an account is
                    // reported as an error.
                    if (result.isSuccess && account != null) {
                        // A missing id or ID token becomes an empty string, so Identity always
                        // receives non-null id and token values.
                        onSuccess?.invoke(Identity(
                                id = account.id ?: "",
                                email = account.email,
                                photoUrl = account.photoUrl,
                                token = account.idToken ?: ""
                            )
                        )
                    } else {
                        LogUtil.e(LOG_TAG, "${result.status}")
                        onError?.invoke()
                    }
                }
            }
        }
    }
}
