package io.quatevia.login.logins

import com.google.gson.annotations.SerializedName

/**
 * Body of Naver's profile endpoint. The profile itself is under "response".
 */
internal data class NaverMeResponse(
    @SerializedName("response")
    val info: NaverMeInfo
)
