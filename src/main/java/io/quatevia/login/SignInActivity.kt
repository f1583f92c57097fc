/*
 * Runs the sign-in screen. It picks a provider, either the one remembered in preferences or the
 * one whose button is tapped, then asks the server about that user. requestSignIn builds the
 * provider and stores it in SignIn.instance.currentProvider so that onActivityResult and onResume
 * can reach it; on success it hands the identity to requestMeTask. requestMeTask stores a User,
 * then either finishes with RESULT_OK or opens UserInfoActivity. Every failure path resets the
 * remembered provider to NONE and shows the buttons again.
 */
package io.quatevia.login

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import androidx.appcompat.app.AppCompatActivity
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.exceptions.UndeliverableException
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import io.quatevia.login.logins.SignInProviderFactory
import io.quatevia.login.logins.SignInProviderFactory.Provider
import io.quatevia.login.request.UserRequest
import io.quatevia.login.signup.UserInfoActivity
import io.quatevia.login.utils.LogUtil

class SignInActivity : AppCompatActivity() {

    companion object {
        private val LOG_TAG = SignInActivity::class.java.simpleName

        /**
         * FCM_TOKEN carries the token that is passed into User and UserInfoActivity; EXIT set to
         * true makes onCreate finish before any layout is set.
         */
        const val FCM_TOKEN = "fcm_token"
        const val EXIT = "exit"

        const val REQUEST_CODE = 1001
    }

    /**
     * isSignInProgress keeps startSignIn from starting a second attempt; isViewInProgress only
     * records the last value given to setViewInProgress.
     */
    private var isSignInProgress = false
    private var isViewInProgress = false

    /**
     * A missing extra finishes the screen in onCreate, so no sign-in starts without a token.
     */
    private var fcmToken: String = ""

    /**
     * Holds the server request so onDestroy can drop it; clear leaves the container usable, unlike
     * dispose.
     */
    private val compositeDisposable = CompositeDisposable()

    /**
     * true hides all five buttons (four providers plus skip) while a request runs; false shows
     * them again.
     */
    private fun setViewInProgress(value: Boolean) {
        isViewInProgress = value

        findViewById<Button>(R.id.sign_in_apple_btn).visibility = if (value) View.INVISIBLE else View.VISIBLE
        findViewById<Button>(R.id.sign_in_google_btn).visibility = if (value) View.INVISIBLE else View.VISIBLE
        findViewById<Button>(R.id.sign_in_kakao_btn).visibility = if (value) View.INVISIBLE else View.VISIBLE
        findViewById<Button>(R.id.sign_in_naver_btn).visibility = if (value) View.INVISIBLE else View.VISIBLE

        findViewById<Button>(R.id.sign_in_skip_btn).visibility = if (value) View.INVISIBLE else View.VISIBLE
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Checked before the token, so an exit request neither logs a missing token nor sets a
        // result.
        if (intent.getBooleanExtra(EXIT, false)) {
            finish()
            return
        }

        // The elvis branch runs only when the extra is absent, because let returns Unit otherwise;
        // return leaves onCreate before setContentView.
        intent.getStringExtra(FCM_TOKEN)?.let {
            fcmToken = it
        }?: run {
            LogUtil.e(LOG_TAG, "fcmToken is null")
            setResult(Activity.RESULT_CANCELED)
            finish()
            return
        }

        setContentView(R.layout.activity_signin)

        // Installed before startSignIn, so errors that RxJava cannot deliver after disposal are
        // logged instead of reaching the thread's uncaught handler.
        initForApplication()

        startSignIn()
    }

    override fun onResume() {
        super.onResume()

        // A stored user means the screen was left after a successful lookup, for instance for
        // UserInfoActivity. On return the session is dropped, the provider signed out, the buttons
        // shown and automatic sign-in turned off.
        if (SignIn.instance.user != null) {
            SignIn.instance.user = null

            SignIn.instance.currentProvider?.requestSignOut(baseContext) { }

            setViewInProgress(false)
            PreferenceHelper.setPreviousSignIn(baseContext, PreferenceHelper.PreviousSignIn.NONE)
        }
    }

    override fun onDestroy() {
        super.onDestroy()

        isSignInProgress = false
        // Disposes a pending request so its callbacks no longer touch this finished activity.
        compositeDisposable.clear()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Every result is forwarded to the active provider; nothing happens when no provider is
        // set.
        SignIn.instance.currentProvider?.onActivityResultForSignIn(baseContext, requestCode, resultCode, data)
    }

    private fun initForApplication() {
        // Undeliverable errors arrive wrapped, and unwrapping them makes the log show the real
        // cause.
        RxJavaPlugins.setErrorHandler { e ->
            var error = e
            if (error is UndeliverableException) {
                error = error.cause
            }

            LogUtil.w("$LOG_TAG - RxJava", "UndeliverableException", error)
        }
    }

    fun onSkipBtnClicked(view: View) {
        // Only the skip button ends the screen; any other view is ignored.
        if (view == findViewById<Button>(R.id.sign_in_skip_btn)) {
            setResult(Activity.RESULT_CANCELED)
            finish()
        }
    }

    fun onLoginBtnClicked(view: View) {
        // Throws IllegalStateException for any view that is not one of the four provider buttons.
        requestSignIn(toProviderType(view))
    }

    private fun startSignIn() {
        if (isSignInProgress) {
            return
        }

        // NONE shows the buttons and waits for a tap. Any other value signs in again without user
        // input, e.g. stored KAKAO maps to Provider.KAKAO and goes to requestSignIn.
        val previousSignIn = PreferenceHelper.previousSignIn(baseContext)
        if (previousSignIn == PreferenceHelper.PreviousSignIn.NONE) {
            isSignInProgress = false
            setViewInProgress(false)
        } else {
            requestSignIn(toProviderType(previousSignIn))
        }
    }

    private fun requestSignIn(providerType: Provider) {
        LogUtil.d(LOG_TAG, "requestSignIn")

        isSignInProgress = true
        setViewInProgress(true)

        val provider = SignInProviderFactory.create(baseContext, providerType)
        // Set before requestSignIn so onActivityResult can route the provider's result back to it.
        SignIn.instance.currentProvider = provider

        provider.requestSignIn(
            this,
            { identity -> // success
                LogUtil.d(LOG_TAG, identity.toString())

                // The provider is remembered only after it succeeds, so the next launch retries it
                // through startSignIn.
                PreferenceHelper.setPreviousSignIn(baseContext, toPreviousSignIn(providerType))
                isSignInProgress = false
                // The flag is already cleared here, but the buttons stay hidden until
                // requestMeTask ends.
                requestMeTask(providerType, identity)
            },
            { // error
                LogUtil.e(LOG_TAG, "Login error")
                PreferenceHelper.setPreviousSignIn(
                    baseContext, PreferenceHelper.PreviousSignIn.NONE
                )
                // Clearing the provider makes onActivityResult and onResume skip it.
                SignIn.instance.currentProvider = null

                setViewInProgress(false)
                isSignInProgress = false
            })
    }

    private fun requestMeTask(providerType: Provider, identity: Identity) {
        // Runs on the io scheduler and delivers on the main thread, so the view and result calls
        // below happen on the UI thread.
        val disposable = UserRequest.me(toLoginType(providerType), identity.id, identity.token)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ userInfo ->
                LogUtil.d(LOG_TAG, userInfo.toString())

                SignIn.instance.user = User(
                    identity, userInfo, fcmToken
                )

                // Known users end the flow with RESULT_OK. New users go on to UserInfoActivity
                // with the same token, while this screen stays open with its buttons hidden.
                if (userInfo.isSignedUp) {
                    setResult(Activity.RESULT_OK)
                    finish()
                } else {
                    val intent = Intent(baseContext, UserInfoActivity::class.java).apply {
                        putExtra(FCM_TOKEN, fcmToken)
                    }
                    startActivity(intent)
                }
            }, { e ->
                LogUtil.e(LOG_TAG, e.toString())

                // Same reset as the provider error path in requestSignIn.
                PreferenceHelper.setPreviousSignIn(
                    baseContext, PreferenceHelper.PreviousSignIn.NONE
                )
                SignIn.instance.currentProvider = null

                setViewInProgress(false)
                isSignInProgress = false
            })

        compositeDisposable.add(disposable)
    }

    // A view finds itself by id, so the clicked button matches its own id here
    private fun toProviderType(view: View): Provider {
        return when (view) {
            view.findViewById<View>(R.id.sign_in_kakao_btn) -> {
                Provider.KAKAO
            }

            view.findViewById<View>(R.id.sign_in_naver_btn) -> {
                Provider.NAVER
            }

            view.findViewById<View>(R.id.sign_in_google_btn) -> {
                Provider.GOOGLE
            }

            view.findViewById<View>(R.id.sign_in_apple_btn) -> {
                Provider.APPLE
            }

            else -> {
                throw IllegalStateException("Unknown button")
            }
        }
    }

    /**
     * NONE falls to else and throws; startSignIn never passes NONE here.
     */
    private fun toProviderType(previous: PreferenceHelper.PreviousSignIn): Provider {
        return when (previous) {
            PreferenceHelper.PreviousSignIn.GOOGLE -> Provider.GOOGLE
            PreferenceHelper.PreviousSignIn.KAKAO -> Provider.KAKAO
            PreferenceHelper.PreviousSignIn.NAVER -> Provider.NAVER
            PreferenceHelper.PreviousSignIn.APPLE -> Provider.APPLE
            else -> {
                throw IllegalStateException("Cannot match to provider type")
            }
        }
    }

    /**
     * Exhaustive over Provider with no else, so adding a Provider constant fails to compile until
     * it is mapped here and in toLoginType.
     */
    private fun toPreviousSignIn(provider: Provider): PreferenceHelper.PreviousSignIn {
        return when (provider) {
            Provider.GOOGLE -> PreferenceHelper.PreviousSignIn.GOOGLE
            Provider.KAKAO -> PreferenceHelper.PreviousSignIn.KAKAO
            Provider.NAVER -> PreferenceHelper.PreviousSignIn.NAVER
            Provider.APPLE -> PreferenceHelper.PreviousSignIn.APPLE
        }
    }

    private fun toLoginType(provider: Provider): UserRequest.LoginType {
        return when (provider) {
            Provider.GOOGLE -> UserRequest.LoginType.GOOGLE
            Provider.KAKAO -> UserRequest.LoginType.KAKAO
            Provider.NAVER -> UserRequest.LoginType.NAVER
            Provider.APPLE -> UserRequest.LoginType.APPLE
        }
    }
}
