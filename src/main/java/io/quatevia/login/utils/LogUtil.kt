/*
 * Wraps android.util.Log so that debug and warning messages are written only when
 * BuildConfig.DEBUG is true.
 */
package io.quatevia.login.utils

import android.util.Log

import io.quatevia.login.BuildConfig

class LogUtil {

    companion object {

        fun d(tag:String, message:String) {
            if (BuildConfig.DEBUG) {
                Log.d(tag, message)
            }
        }

        fun w(tag:String, message: String) {
            if (BuildConfig.DEBUG) {
                Log.w(tag, message)
            }

        }

        fun w(tag: String, message: String, tr:Throwable) {
            if (BuildConfig.DEBUG) {
                Log.w(tag, message,tr)
            }
        }

        /**
         * Unlike d and w, both e overloads log unconditionally, so errors also appear in release
         * builds.
         */
        fun e(tag: String, message: String) {
            Log.e(tag, message)

        }

        fun e(tag:String, message:String,tr:Throwable) {
            Log.e(tag, message, tr)
        }

    }

}
