package io.quatevia.login.request

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * The backend's member calls, resolved against BackendApiContract.BASE_URL.
 */
interface BackendApiClient {

    /**
     * Signs the provider's account in to the backend. The answer tells whether the member has
     * already signed up.
     */
    @FormUrlEncoded
    @POST("member/me")
    fun userInfo(
        @Field("loginType") loginType: String,
        @Field("uid") uid: String,
        @Field("accessToken") accessToken: String
    ): Call<UserInfo>

    /**
     * The token is the one the backend answered to userInfo.
     */
    @POST("member/signup")
    fun signUp(@Header("x-access-token") token: String, @Body info: SignUpInfo): Call<Empty>

    @GET("member/nickname/duplicate")
    fun isDuplicate(@Query("nickname") nickname: String, @Query("fcmToken") fcmToken: String): Call<Boolean>
}
