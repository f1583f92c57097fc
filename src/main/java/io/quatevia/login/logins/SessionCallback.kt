package io.quatevia.login.logins

import com.kakao.auth.ISessionCallback
import com.kakao.auth.Session
import com.kakao.util.exception.KakaoException

import io.quatevia.login.utils.LogUtil

/**
 * Kakao session callback: an opened session goes on to the profile request, a failed one to
 * onError. Once told, it leaves the session, so a later sign-in tells only its own screen.
 */
internal class SessionCallback(val requestMe: () -> Unit, val onError: () -> Unit) : ISessionCallback {

    override fun onSessionOpened() {
        LogUtil.d(KakaoSignInProvider.LOG_TAG, "Session opened")
        Session.getCurrentSession().removeCallback(this)
        requestMe()
    }

    override fun onSessionOpenFailed(exception: KakaoException?) {
        LogUtil.e(KakaoSignInProvider.LOG_TAG, "Session open failed : ${exception?.message}")
        Session.getCurrentSession().removeCallback(this)
        onError()
    }
}
