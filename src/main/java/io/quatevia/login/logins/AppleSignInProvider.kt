/*
 * Signs a user in with Apple through Firebase Authentication and returns an Identity built from
 * the Apple provider profile and a freshly fetched ID token. The entry point is requestSignIn. It
 * first reuses an already signed-in Firebase user. Failing that, it resumes a pending sign-in
 * result, and otherwise it starts the provider sign-in flow. Each path that yields a FirebaseUser
 * continues into extractUserInfo. Results arrive asynchronously through the onSuccess and onError
 * callbacks rather than as return values, and sign-out clears the Firebase session.
 */
package io.quatevia.login.logins

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.google.android.gms.tasks.OnCanceledListener
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.OnSuccessListener
import com.google.android.gms.tasks.Task
import com.google.firebase.FirebaseApp
import com.google.firebase.auth.AuthResult
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.auth.GetTokenResult
import com.google.firebase.auth.OAuthProvider
import io.quatevia.login.Identity
import io.quatevia.login.utils.LogUtil

class AppleSignInProvider (context: Context) : SignInProvider {
    /**
     * Asks Apple for the email and name scopes and passes locale "ko" as a custom parameter to the
     * sign-in page.
     */
    private val provider: OAuthProvider = OAuthProvider
        .newBuilder("apple.com")
        .setScopes(ArrayList<String>().apply {
            add("email")
            add("name")
        })
        .addCustomParameter("locale", "ko")
        .build()

    private val auth : FirebaseAuth

    companion object {
        internal val LOG_TAG = AppleSignInProvider::class.java.simpleName
    }

    /**
     * initializeApp runs before getInstance, since FirebaseAuth.getInstance needs an initialized
     * default FirebaseApp.
     */
    init {
        FirebaseApp.initializeApp(context)
        auth = FirebaseAuth.getInstance()
    }

    /**
     * Launches the Apple flow. A result with a user continues into extractUserInfo, while
     * cancellation, failure or a null user all report onError.
     */
    private fun startActivityForSignIn(
        activity: Activity,
        onSuccess: (Identity) -> Unit,
        onError: () -> Unit) {
        auth
            .startActivityForSignInWithProvider(
                activity,
                provider
            )
            .addOnSuccessListener(
                object : OnSuccessListener<AuthResult> {
                    override fun onSuccess(authResult: AuthResult?) {
                        LogUtil.d(
                            LOG_TAG,
                            "activitySignIn:onSuccess:${authResult!!.user}"
                        )
                        val user = authResult.user
                        if (user != null) {
                            extractUserInfo(
                                user,
                                onSuccess,
                                onError
                            )
                        } else {
                            onError.invoke()
                        }
                    }
                })
            .addOnCanceledListener(object : OnCanceledListener {
                override fun onCanceled() {
                    onError.invoke()
                }
            })
            .addOnFailureListener(object : OnFailureListener {
                override fun onFailure(e: Exception) {
                    LogUtil.w(
                        LOG_TAG,
                        "onFailure",
                        e
                    )
                    onError.invoke()
                }
            })
    }

    /**
     * Forces a token refresh with getIdToken(true), then searches providerData for the "apple.com"
     * entry. Only that entry's uid, email and photo go into the Identity, paired with the
     * refreshed token.
     */
    private fun extractUserInfo(
        user: FirebaseUser,
        onSuccess: (Identity) -> Unit,
        onError: () -> Unit) {
        user.getIdToken(true)
            .addOnCompleteListener(object : OnCompleteListener<GetTokenResult> {
                override fun onComplete(task: Task<GetTokenResult>) {
                    if (task.isSuccessful) {
                        val idToken = task.result?.token
                        // The first apple.com profile wins. The return ends the loop, so onSuccess
                        // fires once and the onError after the loop is skipped.
                        for (profile in user.providerData) {
                            if (profile.providerId == "apple.com") {

                                val id = profile.uid
                                val email = profile.email
                                val photoUrl = profile.photoUrl

                                LogUtil.d(
                                    LOG_TAG,
                                    "Login success"
                                )
                                // A null token becomes an empty string rather than an error.
                                onSuccess.invoke(
                                    Identity(
                                        id,
                                        email,
                                        photoUrl,
                                        idToken ?: ""
                                    )
                                )
                                return
                            }
                        }
                        // Reached only when no providerData entry has providerId apple.com, for
                        // example a Firebase user who signed in with another provider.
                        LogUtil.e(
                            LOG_TAG,
                            "apple.com not found"
                        )
                        onError.invoke()
                    } else {
                        LogUtil.w(
                            LOG_TAG,
                            "Get Id Token failed"
                        )
                        onError.invoke()
                    }
                }
            }).addOnFailureListener(object : OnFailureListener {
                // Only logs here. onComplete also runs for a failed task and already reports
                // onError through its else branch.
                override fun onFailure(e: Exception) {
                    LogUtil.w(
                        LOG_TAG,
                        "Getting Id token failed"
                    )
                }
            })
    }

    override fun requestSignIn(
        activity: Activity,
        onSuccess: (Identity) -> Unit,
        onError: () -> Unit) {

        // A user already signed in to Firebase skips the Apple UI entirely. If that user came from
        // another provider, extractUserInfo finds no apple.com profile and reports onError.
        val currentUser = auth.currentUser

        if (currentUser != null) {

            LogUtil.d(
                LOG_TAG,
                "User is logged in"
            )
            extractUserInfo(
                currentUser,
                onSuccess,
                onError
            )

        } else {
            // Non-null while an earlier provider flow is still in progress, for example after the
            // activity was recreated. Resuming it avoids launching a second sign-in.
            val pendingResultTask = auth.getPendingAuthResult()

            if (pendingResultTask != null) {

                LogUtil.d(
                    LOG_TAG,
                    "pending result not null"
                )
                pendingResultTask
                    .addOnSuccessListener(
                        object : OnSuccessListener<AuthResult> {
                            override fun onSuccess(authResult: AuthResult?) {
                                LogUtil.d(
                                    LOG_TAG,
                                    "checkPending:onSuccess:$authResult"
                                )
                                val user = authResult!!.user
                                if (user != null) {
                                    extractUserInfo(
                                        user,
                                        onSuccess,
                                        onError
                                    )
                                } else {
                                    onError.invoke()
                                }
                            }
                        }).addOnFailureListener(object : OnFailureListener {
                        override fun onFailure(e: Exception) {
                            LogUtil.w(LOG_TAG,
                                "checkPending:onFailure",
                                e
                            )
                            onError.invoke()
                        }
                    })

            } else {
                // There's no pending result
                startActivityForSignIn(
                    activity,
                    onSuccess,
                    onError)
            }
        }
    }

    /**
     * Only signs out of Firebase, and onComplete always receives true.
     */
    override fun requestSignOut(context: Context, onComplete: (Boolean) -> Unit) {
        auth.signOut()
        onComplete.invoke(true)
    }

    /**
     * Left empty because this flow delivers its result through Task listeners, not through
     * onActivityResult.
     */
    override fun onActivityResultForSignIn(context : Context, requestCode: Int, resultCode: Int, data: Intent?) {
    }

}
