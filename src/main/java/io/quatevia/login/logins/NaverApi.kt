/*
 * Fetches the Naver user profile as a Single. Each subscription builds a Retrofit client whose
 * base URL comes from the system property quatevia.naver.url, falling back to the Naver open API
 * host. The call runs synchronously on the subscribing thread, which is why LoginHandler
 * subscribes on the IO scheduler. An IOException, a non-successful response and a missing body
 * each end in onError.
 */
package io.quatevia.login.logins

import io.reactivex.Single
import io.quatevia.login.utils.LogUtil

import java.io.IOException

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

internal object NaverApi {

    fun me(tokenType: String, token: String) : Single<NaverMeInfo> {
        return Single.create { emitter ->
            val retrofit = Retrofit.Builder()
                .baseUrl(System.getProperty("quatevia.naver.url", "https://openapi.naver.com/"))
                .addConverterFactory(GsonConverterFactory.create())
                .build()

            val contract = retrofit.create(NaverApiContract::class.java)

            // For example, token type "Bearer" and token "abc" give "Bearer abc".
            val header = "$tokenType $token"
            val response = try {
                LogUtil.d(NaverSignInProvider.LOG_TAG, "Request naver me")
                contract.me(header).execute()
            } catch (e: IOException) {
                emitter.onError(e)
                // Leaves the block so that nothing more is emitted after the error.
                return@create
            }

            if (response.isSuccessful) {
                // Only the body's info field is emitted.
                response.body()?.let {
                    emitter.onSuccess(it.info)
                } ?: run {
                    LogUtil.e(NaverSignInProvider.LOG_TAG, "Parsing body failed")
                    emitter.onError(IllegalStateException())
                }
            } else {
                emitter.onError(IOException("Naver me request failed"))
            }
        }
    }
}
