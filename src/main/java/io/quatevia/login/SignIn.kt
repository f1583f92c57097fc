package io.quatevia.login

import android.content.Context

import io.quatevia.login.logins.SignInProvider
import io.quatevia.login.request.SignUpInfo

class SignIn private constructor() {
    var user: User? = null
    /**
     * the currently authenticated provider
     */
    internal var currentProvider: SignInProvider? = null
    /**
     * additional SignUpInfo for user
     */
    internal var signUpInfo: SignUpInfo? = null

    fun signOut(context: Context) {
        // The user is cleared at once. The provider is signed out only when one is set, and the
        // stored previous sign-in resets to NONE only in its callback.
        user = null
        currentProvider?.requestSignOut(context) {
            PreferenceHelper.setPreviousSignIn(context, PreferenceHelper.PreviousSignIn.NONE)
        }
    }

    companion object {
        /**
         * Single shared instance, read by the plugin after login.
         */
        val instance: SignIn = SignIn()
    }
}
