/*
 * Bridges JavaScript login calls to a native sign-in screen and shows a splash dialog while the
 * web app starts. execute stores the caller's callback, then either launches SignInActivity for a
 * result or signs out through the shared SignIn instance. onActivityResult later answers that same
 * callback with the member id and access token. initialize builds and shows a full-screen GIF
 * splash once, and onMessage dismisses it after a short delay when the page sends the matching
 * stop message. execute must set loginCallbackContext before doLogout, onActivityResult or
 * handleError run.
 */
package com.quatevia.login

import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Handler
import android.util.DisplayMetrics
import android.util.Log
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy

import io.quatevia.login.SignIn
import io.quatevia.login.SignInActivity

import kotlin.collections.mapOf

import org.apache.cordova.CallbackContext
import org.apache.cordova.CordovaInterface
import org.apache.cordova.CordovaPlugin
import org.apache.cordova.CordovaWebView
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class CostcamLogin : CordovaPlugin() {
    companion object {
        private var TAG = "CostcamLogin"
    }

    /**
     * Holds the callback of the latest execute call; each new call replaces it, so a login result
     * goes to whichever call came last.
     */
    lateinit var loginCallbackContext: CallbackContext

    /**
     * Puts the token in the fcm_token extra and returns at once; the outcome arrives later in
     * onActivityResult, not here.
     */
    private fun doLogin(fcmToken: String) {
        cordova.context.apply {
            val loginIntent = Intent(this, SignInActivity::class.java).apply {
                putExtra("fcm_token", fcmToken)
            }
            // Passing the plugin as the command routes the result for SignInActivity.REQUEST_CODE
            // back to onActivityResult below.
            cordova.startActivityForResult(this@CostcamLogin, loginIntent, SignInActivity.REQUEST_CODE)
        }
    }

    /**
     * Clears the shared user and reports success at once, without waiting for the provider's
     * sign-out callback.
     */
    private fun doLogout() {
        SignIn.instance.signOut(cordova.context)
        loginCallbackContext.success()
    }

    /**
     * Builds the reply from SignIn.instance, not from the returned intent or result code, and
     * always reports success. With no user, member-id is sent as "-1" and x-access-token as an
     * empty string.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
        val id = SignIn.instance.user?.id ?: -1
        val token = SignIn.instance.user?.accessToken ?: ""
        loginCallbackContext.success(JSONObject(mapOf("member-id" to id.toString(),"x-access-token" to token)))
    }
    lateinit var splashDialog: Dialog
    /**
     * Makes initialize build and show the splash only once per plugin instance; it is set only
     * after show() succeeds.
     */
    private var isShowDialog: Boolean = false

    override fun initialize(cordova: CordovaInterface, webView: CordovaWebView) {
        super.initialize(cordova, webView)
        if(isShowDialog) return
        // Any failure while building the splash is printed and swallowed, so isShowDialog stays
        // false and splashDialog may never be initialized, which onMessage checks before
        // dismissing.
        try {
            val metrics = DisplayMetrics()
            this.cordova.activity.windowManager.defaultDisplay.getMetrics(metrics)
            val splashImage = ImageView(this.cordova.context)
            splashImage.layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            // Uses the display metrics read above as the minimum size, so the image covers the
            // whole screen.
            splashImage.minimumWidth = metrics.widthPixels
            splashImage.minimumHeight = metrics.heightPixels
            splashImage.setBackgroundColor(Color.parseColor("#9D32F0"))
            // Loads the bundled GIF with no disk caching and center-crops it; the purple
            // background is visible until the image is drawn.
            Glide.with(this.cordova.context)
                .load(Uri.parse("file:///android_asset/animatedSplashScreen.gif"))
                .asGif()
                .centerCrop()
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .into(splashImage)
            this.splashDialog =
                Dialog(
                    this.cordova.activity,
                    android.R.style.Theme_Translucent_NoTitleBar
                )
            // Masks the activity's window flags: if FLAG_FULLSCREEN is set, the AND keeps exactly
            // that bit and the comparison passes.
            if (this.cordova.activity.window
                    .attributes.flags and WindowManager.LayoutParams.FLAG_FULLSCREEN == WindowManager.LayoutParams.FLAG_FULLSCREEN
            ) {
                // A fullscreen activity gets a fullscreen splash.
                if (splashDialog.window != null) {
                    splashDialog.window!!.setFlags(
                        WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN
                    )
                }
            }
            splashDialog.setContentView(splashImage)
            // Not cancelable, so the back key cannot close the splash; only onMessage dismisses
            // it.
            splashDialog.setCancelable(false)
            splashDialog.show()
            isShowDialog = true
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    override fun onMessage(id: String, data: Any?): Any? {
        try {
            // Matches on id and data joined together, so id "spinner" with data "stop" matches,
            // but id "spinnerstop" with null data gives "spinnerstopnull" and does not.
            if ("spinnerstop" == id + data.toString()) {

                try {
                    // Dismisses after 500 ms through a Handler on the calling thread's Looper;
                    // skipped if initialize never created the dialog.
                    if (this::splashDialog.isInitialized) Handler().postDelayed(
                        {
                            splashDialog.dismiss()
                        },
                        500
                    )
                } catch (e: java.lang.Exception) {
                    e.printStackTrace()
                }
            }
        }catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
        return super.onMessage(id, data)
    }

    /**
     * @param action   the action to execute.
     * @param data     the exec() arguments.
     * @param callbackContext   the callback context used when calling back into JavaScript.
     * @return         whether the action was valid.
     */
    @Throws(JSONException::class)
    override fun execute(action: String, data: JSONArray?, callbackContext: CallbackContext): Boolean {
        // Stored first so that errors reported below and the later login result use this call's
        // callback.
        loginCallbackContext = callbackContext
        try {
            if (action == "doLogin") {
                if (data != null) {
                    // getString throws JSONException when index 0 is missing; the outer catch
                    // reports it through the callback and returns false.
                    val fcmToken = data.getString(0)
                    if (fcmToken != null) {
                        Log.d(TAG, "doLogin")
                        doLogin(fcmToken)
                    } else {
                        handleError("fcmToken is require. input fcmToken in data[0]")
                    }
                } else {
                    handleError("fcmToken is require. input fcmToken in data[0]")
                }
            } else if (action == "doLogout") {
                Log.d(TAG, "doLogout")
                doLogout()
            } else {
                handleError("Invalid action")
                // Unknown actions are reported through the callback and also return false to
                // Cordova.
                return false
            }
        } catch(e: Exception) {
            handleException(e)
            return false
        }

        return true
    }

    /**
     * Catches failures of error() itself, so reporting an error never throws back into execute.
     */
    private fun handleError(errorMsg: String) {
        try {
            Log.e(TAG, errorMsg)
            loginCallbackContext.error(errorMsg)
        } catch (e: Exception) {
            Log.e(TAG, e.toString())
        }

    }

    private fun handleException(exception: Exception) {
        handleError(exception.toString())
    }
}
