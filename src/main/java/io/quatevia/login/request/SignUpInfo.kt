package io.quatevia.login.request

/**
 * What the sign-up screens collect for the member with this uid. Fields left null are not sent.
 */
data class SignUpInfo(
    val uid: String,
    var fcmToken: String? = null,
    var nickname: String? = null,
    var gender: String? = null,
    var birthYear: Int? = null,
    var skinType: Int? = null,
    var skinWorry: List<Int>? = null,
    var skinTone: Int? = null,
    var personalColor: Int? = null,
    var referrerCode: String? = null
)
