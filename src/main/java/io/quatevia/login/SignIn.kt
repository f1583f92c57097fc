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
        // Does nothing when no provider is set. The stored previous sign-in resets to NONE only in
        // the provider's callback.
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
