/*
 * Gson model of the backend's user response, mapping its JSON keys onto differently named Kotlin
 * properties.
 */
package io.quatevia.login.request

import com.google.gson.annotations.SerializedName

data class UserInfo (
        @SerializedName("memberId")
        val id: String,
        @SerializedName("token")
        val token: String,
        @SerializedName("isJoin")
        val isSignedUp: Boolean
)
