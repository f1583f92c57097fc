/*
 * Wraps three backend calls (user lookup, sign-up and nickname duplicate check) as RxJava Singles
 * over one shared Retrofit client. Each Single runs its blocking request when subscribed, logs the
 * HTTP status, and turns transport failures, non-2xx codes and null bodies into errors. Nothing is
 * cached, so every subscription sends a fresh request.
 */
package io.quatevia.login.request

import io.reactivex.Single
import io.quatevia.login.utils.LogUtil
import java.io.IOException
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object UserRequest {

    private val LOG_TAG = UserRequest::class.java.simpleName
    /**
     * Built once, on first use of the object, and shared by all three methods; Gson converts
     * request and response bodies.
     */
    private val backendApiClient: BackendApiClient = Retrofit.Builder()
            .baseUrl(BackendApiContract.BASE_URL)
            .addConverterFactory(GsonConverterFactory.create())
            .build().create(BackendApiClient::class.java)

    /**
     * The value string, not the enum name, is what me passes to the backend.
     */
    enum class LoginType(val value: String) { GOOGLE("G"), NAVER("N"), KAKAO("K"), APPLE("A") }

    /**
     * Resolves a login by type, uid and access token into the backend's UserInfo.
     */
    fun me(loginType: LoginType,
                       uid: String,
                       accessToken: String
    ): Single<UserInfo> =
            Single.create { emitter ->
                val response: Response<UserInfo>
                // execute() blocks the subscribing thread; the early return keeps response from
                // being read when it was never assigned.
                try {
                    LogUtil.d(LOG_TAG, "[Request me]")
                    response = backendApiClient.userInfo(loginType.value, uid, accessToken)
                            .execute()
                } catch (e: IOException) {
                    emitter.onError(e)
                    return@create
                }

                LogUtil.d(LOG_TAG, "[Request me] response code : ${response.code()}")
                // isSuccessful means a 2xx code, so a 401, for example, becomes a generic
                // IOException and its error body is dropped.
                if (response.isSuccessful) {
                    val userInfo = response.body()
                    if (userInfo != null) {
                        emitter.onSuccess(userInfo)
                    } else {
                        LogUtil.e(LOG_TAG, "Parsing body failed")
                        // A 2xx response with a null body is reported as a parse error rather than
                        // as success.
                        emitter.onError(IllegalArgumentException("Parsing body failed"))
                    }
                }
                else {
                    emitter.onError(IOException("failed : me request"))
                }
            }

    /**
     * Only the status matters here: the Empty body is ignored and success emits Unit.
     */
    fun signUp(
            info: SignUpInfo,
            token: String
    ): Single<Unit> =
            Single.create { emitter ->
                val response: Response<Empty>
                try {
                    LogUtil.d(LOG_TAG, "[Request signUp]")
                    response = backendApiClient.signUp(token, info).execute()
                } catch (e: IOException) {
                    emitter.onError(e)
                    return@create
                }

                LogUtil.d(LOG_TAG, "[Request signUp] response code : ${response.code()}")
                if (response.isSuccessful) {
                    emitter.onSuccess(Unit)
                } else {
                    emitter.onError(IOException("Failed : signUp request"))
                }
            }

    fun isDuplicate(
            nickname: String,
            fcmToken: String
    ): Single<Boolean> =
            Single.create { emitter ->
                val response: Response<Boolean>
                try {
                    LogUtil.d(LOG_TAG, "[Request signUp]")
                    response = backendApiClient.isDuplicate(nickname, fcmToken).execute()
                } catch (e: IOException) {
                    emitter.onError(e)
                    return@create
                }

                LogUtil.d(LOG_TAG, "[Request isDuplicate] response code : ${response.code()}")
                // A null body on success is an error too, so an emitted false can only come from
                // the backend's own answer.
                if (response.isSuccessful) {
                    val isDuplicate = response.body()
                    if (isDuplicate != null) {
                        emitter.onSuccess(isDuplicate)
                    } else {
                        LogUtil.e(LOG_TAG, "Parsing body failed")
                        emitter.onError(IllegalArgumentException("Parsing body failed"))
                    }
                } else {
                    emitter.onError(IOException("Failed : isDuplicate request"))
                }
            }
}
