/*
 * Signs in with the Kakao SDK and fetches the user's profile to build an Identity. The SDK is
 * initialised through a companion flag that all instances share. requestSignIn registers a
 * SessionCallback that calls requestMe once the session opens, or calls requestMe directly when
 * the session is already open. requestMe asks for the profile, reports the outcome to the caller,
 * and unregisters the callback. onActivityResultForSignIn does nothing for this provider.
 */
package io.quatevia.login.logins

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri

import com.kakao.auth.AuthType
import com.kakao.auth.KakaoSDK
import com.kakao.auth.Session
import com.kakao.network.ErrorResult
import com.kakao.usermgmt.UserManagement
import com.kakao.usermgmt.callback.LogoutResponseCallback
import com.kakao.usermgmt.callback.MeV2ResponseCallback
import com.kakao.usermgmt.response.MeV2Response

import io.quatevia.login.Identity
import io.quatevia.login.utils.LogUtil

internal class KakaoSignInProvider(context: Context) : SignInProvider {

    companion object {
        /**
         * Shared across instances, so later providers skip KakaoSDK.init.
         */
        var isInit = false
        val LOG_TAG: String = KakaoSignInProvider::class.java.simpleName
    }

    init {
        // The SDK is initialised only by the first provider instance
        if (!isInit) {
            KakaoSDK.init(KakaoSDKAdapter(context))
            isInit = true
        }
    }

    /**
     * Kept so requestMe can remove it from the session after a result; each requestSignIn call
     * replaces it.
     */
    private var callback: SessionCallback? = null

    override fun requestSignIn(activity: Activity, onSuccess: (Identity) -> Unit, onError: () -> Unit) {
        val session = Session.getCurrentSession()
        // The callback receives requestMe bound to this call's handlers, so a session that opens
        // later leads to the same profile lookup as the already-open path.
        callback = SessionCallback(requestMe = { requestMe(onSuccess, onError) }, onError = onError)
        session.addCallback(callback)

        LogUtil.d(LOG_TAG, "Kakao login")
        // An already open session needs no login screen, so the profile is requested at once.
        if (session.isOpened) {
            requestMe(onSuccess, onError)
        } else {
            session.open(AuthType.KAKAO_ACCOUNT, activity)
        }
    }

    override fun requestSignOut(context: Context, onComplete: (Boolean) -> Unit) {
        // Only the completion override is implemented, so onComplete is only ever called with
        // true.
        UserManagement.getInstance().requestLogout(object : LogoutResponseCallback() {
            override fun onCompleteLogout() {
                onComplete(true)
            }
        })
    }

    override fun onActivityResultForSignIn(context: Context, requestCode: Int, resultCode: Int, data: Intent?) {
    }

    private fun requestMe(onSuccess: (Identity) -> Unit, onError: () -> Unit) {
        LogUtil.d(LOG_TAG, "requestMe")
        UserManagement.getInstance().me(object : MeV2ResponseCallback() {
            // A closed session means the profile cannot be fetched, so this counts as a failed
            // sign-in.
            override fun onSessionClosed(errorResult: ErrorResult?) {
                if (errorResult != null) {
                    LogUtil.e(LOG_TAG, errorResult.errorMessage)
                }
                onError()
                Session.getCurrentSession().removeCallback(callback)
                callback = null
            }

            override fun onSuccess(result: MeV2Response?) {
                if (result == null) {
                    return
                }
                // The profile image URL is optional; a null stays null instead of being parsed.
                val imgUrl = result.kakaoAccount.profile.profileImageUrl?.let { Uri.parse(it) }
                val identity = Identity(
                    id = result.id.toString(),
                    email = result.kakaoAccount.email,
                    photoUrl = imgUrl,
                    token = Session.getCurrentSession().tokenInfo.accessToken
                )
                onSuccess(identity)
                // Unregistered after delivery, so a later session change does not start another
                // lookup for this request.
                Session.getCurrentSession().removeCallback(callback)
                callback = null
            }
        })
    }
}
