/*
 * Stores the login provider used last as an integer code in a private preferences file, and reads
 * a referrer code from a second preferences file. The PreviousSignIn enum maps providers to and
 * from their stored codes.
 */
package io.quatevia.login

import android.content.Context

object PreferenceHelper {
    private const val PREVIOUS_SIGN_IN_KEY = "key_previous_sign_in"
    private const val REFERRER_CODE_KEY = "REFERRER_CODE"
    private const val PREFS_FILE_NAME = "CostCamLoginPref"

    fun previousSignIn(context: Context): PreviousSignIn {
        val storedValue = context.getSharedPreferences(PREFS_FILE_NAME, Context.MODE_PRIVATE).getInt(PREVIOUS_SIGN_IN_KEY, PreviousSignIn.NONE.value)
        // A stored code with no matching entry, such as 7, falls back to NONE.
        return PreviousSignIn.valueOf(storedValue) ?: PreviousSignIn.NONE
    }

    fun setPreviousSignIn(context: Context, previousSignIn: PreviousSignIn) {
        context.getSharedPreferences(PREFS_FILE_NAME, Context.MODE_PRIVATE).edit().putInt(PREVIOUS_SIGN_IN_KEY, previousSignIn.value).apply()
    }

    fun referrerCode(context: Context): String {
        // Reads a different file, named from the package name plus "_shared", and returns "normal"
        // when the key is absent.
        return context
            .getSharedPreferences(context.packageName + "_shared", Context.MODE_PRIVATE)
            .getString(REFERRER_CODE_KEY, "normal") ?: "normal"
    }

    enum class PreviousSignIn(val value: Int) {
        NONE(0),
        GOOGLE(1),
        KAKAO(2),
        NAVER(3),
        APPLE(4);

        companion object {
            fun valueOf(value: Int): PreviousSignIn? = values().firstOrNull { it.value == value }
        }
    }
}
