/*
 * Receives the result of a Naver OAuth login. On success it reads the token type and access token
 * from OAuthLogin, fetches the profile through NaverApi.me on an IO thread, and delivers an
 * Identity on the main thread. A failed login, a failed request or a failed parse all end in
 * onError. Each request's disposable is collected in compositeDisposable.
 */
package io.quatevia.login.logins

import android.content.Context
import android.net.Uri

import com.nhn.android.naverlogin.OAuthLogin
import com.nhn.android.naverlogin.OAuthLoginHandler

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import io.quatevia.login.Identity
import io.quatevia.login.utils.LogUtil

internal class LoginHandler(val context: Context, val onSuccess: (Identity) -> Unit, val onError: () -> Unit) : OAuthLoginHandler() {

    private val compositeDisposable = CompositeDisposable()

    override fun run(success: Boolean) {
        if (success) {
            requestMeTask()
        } else {
            LogUtil.e(NaverSignInProvider.LOG_TAG, "Login error")
            onError()
        }
    }

    private fun requestMeTask() {
        LogUtil.d(NaverSignInProvider.LOG_TAG, "requestMeTask")
        // The token type and token are joined into the Authorization header by NaverApi.me.
        val tokenType = OAuthLogin.getInstance().getTokenType(context)
        val token = OAuthLogin.getInstance().getAccessToken(context)
        val disposable = NaverApi.me(tokenType, token)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ info ->
                LogUtil.d(NaverSignInProvider.LOG_TAG, "Naver me request finished")
                // An empty URL string means no photo, so photoUrl becomes null rather than an
                // empty Uri.
                val imgUrl = if (info.imgUrl.isNotEmpty()) Uri.parse(info.imgUrl) else null
                onSuccess(
                    Identity(
                        id = info.id,
                        email = info.email,
                        photoUrl = imgUrl,
                        token = token
                    )
                )
            }, {
                // Network, HTTP and parsing failures from NaverApi all end up here and are
                // reported only as onError.
                LogUtil.e(NaverSignInProvider.LOG_TAG, it.localizedMessage)
                onError()
            })

        compositeDisposable.add(disposable)
    }
}
