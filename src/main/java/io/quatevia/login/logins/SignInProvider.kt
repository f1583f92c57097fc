package io.quatevia.login.logins

import android.app.Activity
import android.content.Context
import android.content.Intent

import io.quatevia.login.Identity

/**
 * One sign-in service. Each provider reports the signed-in account as an Identity through
 * onSuccess, or calls onError when the sign-in fails or is cancelled.
 */
interface SignInProvider {

    fun requestSignIn(activity: Activity, onSuccess: (Identity) -> Unit, onError: () -> Unit)

    /**
     * onComplete receives whether the service reported the sign-out as done.
     */
    fun requestSignOut(context: Context, onComplete: (Boolean) -> Unit)

    /**
     * The activity that called requestSignIn passes its activity results here, for providers
     * whose sign-in screen answers through onActivityResult.
     */
    fun onActivityResultForSignIn(context: Context, requestCode: Int, resultCode: Int, data: Intent?)
}
