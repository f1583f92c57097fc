package io.quatevia.login.logins

import android.content.Context

object SignInProviderFactory {

    enum class Provider {
        GOOGLE,
        KAKAO,
        NAVER,
        APPLE
    }

    /**
     * Every call builds a new provider, so each sign-in starts without the callbacks of an earlier
     * one.
     */
    fun create(context: Context, provider: Provider): SignInProvider {
        return when (provider) {
            Provider.GOOGLE -> GoogleSignInProvider(context)
            Provider.KAKAO -> KakaoSignInProvider(context)
            Provider.NAVER -> NaverSignInProvider(context)
            Provider.APPLE -> AppleSignInProvider(context)
        }
    }
}
