/*
 * Supplies the Kakao SDK's configuration: the application context and a fixed session setup.
 * KakaoSignInProvider passes an instance to KakaoSDK.init. The session allows only Kakao account
 * login, uses individual approval, and turns off the web view timer, secure mode and form data
 * saving.
 */
package io.quatevia.login.logins

import android.content.Context

import com.kakao.auth.ApprovalType
import com.kakao.auth.AuthType
import com.kakao.auth.IApplicationConfig
import com.kakao.auth.ISessionConfig
import com.kakao.auth.KakaoAdapter

internal class KakaoSDKAdapter(context: Context) : KakaoAdapter() {

    /**
     * Taken from the application context, so constructing the adapter with an activity still
     * yields an app-wide context.
     */
    private val applicationContext : Context = context.applicationContext

    override fun getApplicationConfig(): IApplicationConfig? {
        return object : IApplicationConfig {
            override fun getApplicationContext(): Context {
                return applicationContext
            }
        }
    }

    override fun getSessionConfig(): ISessionConfig? {
        return object : ISessionConfig {
            /**
             * Matches the AuthType that KakaoSignInProvider passes to session.open.
             */
            override fun getAuthTypes(): Array<AuthType> {
                return arrayOf(AuthType.KAKAO_ACCOUNT)
            }
            override fun isUsingWebviewTimer(): Boolean {
                return false
            }
            override fun isSecureMode(): Boolean {
                return false
            }
            override fun getApprovalType(): ApprovalType? {
                return ApprovalType.INDIVIDUAL
            }
            override fun isSaveFormData(): Boolean {
                return false
            }
        }
    }
}
