/*
 * Gson fills this with the profile's id, nullable email and profile image URL.
 */
package io.quatevia.login.logins

import com.google.gson.annotations.SerializedName

internal data class NaverMeInfo(
    @SerializedName("id")
    val id: String,
    @SerializedName("email")
    val email: String?,
    @SerializedName("profile_image")
    val imgUrl: String
)
