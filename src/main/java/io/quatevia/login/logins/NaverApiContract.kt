/*
 * Declares the Retrofit profile call, which sends the caller's full Authorization header value.
 */
package io.quatevia.login.logins

import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Header

internal interface NaverApiContract {

    @GET("v1/nid/me")
    fun me(@Header("Authorization") token: String): Call<NaverMeResponse>
}
