package io.quatevia.login.logins

import android.app.Activity
import android.content.Context
import android.content.Intent

import com.nhn.android.naverlogin.OAuthLogin

import io.quatevia.login.Identity
import io.quatevia.login.utils.LogUtil

/**
 * Naver sign-in through OAuthLogin. LoginHandler receives the login result and fetches the
 * profile.
 */
internal class NaverSignInProvider(context: Context) : SignInProvider {

    companion object {
        val LOG_TAG: String = NaverSignInProvider::class.java.simpleName
        private const val NAVER_CLIENT_ID = "YOUR_NAVER_CLIENT_ID"
        private const val NAVER_CLIENT_SECRET = "YOUR_NAVER_CLIENT_SECRET"
        private const val NAVER_CLIENT_NAME = "CostCam"
    }

    init {
        OAuthLogin.getInstance().init(context, NAVER_CLIENT_ID, NAVER_CLIENT_SECRET, NAVER_CLIENT_NAME)
    }

    override fun requestSignIn(activity: Activity, onSuccess: (Identity) -> Unit, onError: () -> Unit) {
        LogUtil.d(LOG_TAG, "Naver login")
        OAuthLogin.getInstance().startOauthLoginActivity(activity, LoginHandler(activity, onSuccess, onError))
    }

    override fun requestSignOut(context: Context, onComplete: (Boolean) -> Unit) {
        // Logging out only drops the tokens kept on this device, so it always succeeds.
        OAuthLogin.getInstance().logout(context)
        onComplete(true)
    }

    /**
     * The login screen reports to LoginHandler, so activity results need no handling.
     */
    override fun onActivityResultForSignIn(context: Context, requestCode: Int, resultCode: Int, data: Intent?) {
    }
}
