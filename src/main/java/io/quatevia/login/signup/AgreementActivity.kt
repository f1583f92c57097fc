/*
 * Runs the last sign-up step. A check button enables the finish button, and two text links open
 * policy pages in another app. On finish, the sign-up info and user come from the SignIn
 * singleton, and the stored referrer code is added. UserRequest.signUp then runs on the io
 * scheduler, and its result is handled on the main thread. Each request's Disposable goes into
 * compositeDisposable, which onDestroy clears and disposes so that callbacks stop touching views
 * once the activity is gone. The finish button and progress bar swap visibility while a request is
 * in flight.
 */
package io.quatevia.login.signup

import android.content.Intent
import android.graphics.Paint
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import io.quatevia.login.PreferenceHelper
import io.quatevia.login.R
import io.quatevia.login.SignIn
import io.quatevia.login.SignInActivity
import io.quatevia.login.request.UserRequest

class AgreementActivity : AppCompatActivity() {

    /**
     * Holds every sign-up subscription started by this activity and is emptied in onDestroy.
     */
    private val compositeDisposable = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_agreement)
        findViewById<ImageButton>(R.id.back_btn).setOnClickListener {
            finish()
        }
        findViewById<TextView>(R.id.text_2_detail).apply {
            // Assigning paintFlags replaces any flags already set instead of adding the underline
            // to them.
            paintFlags = Paint.UNDERLINE_TEXT_FLAG
        }
        findViewById<TextView>(R.id.text_3_detail).apply {
            paintFlags = Paint.UNDERLINE_TEXT_FLAG
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        compositeDisposable.clear()
        // After dispose, the container disposes anything added later at once, so a click arriving
        // late cannot leave a live request.
        compositeDisposable.dispose()
    }

    fun onCheckBtnClicked(view: View) {
        when (view) {
            findViewById<ImageButton>(R.id.check_btn) -> {
                // Acts as a toggle that keeps the finish button enabled exactly while the check
                // button is selected, so two clicks leave it disabled again.
                view.isSelected = !view.isSelected
                findViewById<Button>(R.id.register_finish).isEnabled = view.isSelected
            }
        }
    }

    fun onDetailClicked(view: View) {
        val uri: Uri
        // Any other view returns early, so uri is always assigned before it is used below.
        when (view) {
            findViewById<TextView>(R.id.text_2_detail) -> {
                uri = Uri.parse("https://api.vendor-portal.example/service/#/policy/location")
            }
            findViewById<TextView>(R.id.text_3_detail) -> {
                uri = Uri.parse("https://api.vendor-portal.example/service/#/policy/privacy")
            }
            else -> return
        }
        startActivity(Intent(Intent.ACTION_VIEW, uri))
    }

    fun onNextBtnClicked(view: View) {
        when (view) {
            findViewById<Button>(R.id.register_finish) -> {
                // A missing sign-up info, user or access token ends the click silently, and the
                // finish button stays visible.
                val signUpInfo = SignIn.instance.signUpInfo ?: return
                val user = SignIn.instance.user ?: return
                val accessToken = user.accessToken ?: return
                // Hiding the button before subscribing keeps it from being pressed again while the
                // request runs.
                findViewById<Button>(R.id.register_finish).visibility = View.INVISIBLE
                findViewById<ProgressBar>(R.id.progress_bar).visibility = View.VISIBLE
                signUpInfo.referrerCode = PreferenceHelper.referrerCode(baseContext)
                val disposable = UserRequest.signUp(signUpInfo, accessToken)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.io())
                        .subscribe({
                            findViewById<ProgressBar>(R.id.progress_bar).visibility = View.INVISIBLE
                            Intent(baseContext, SignInActivity::class.java).apply {
                                // Clear up to current activity while restarting sign-in activity
                                flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                                putExtra("exit", true)
                                startActivity(this)
                            }
                        }, {
                            // On failure the button comes back so the user can retry, and no error
                            // is shown.
                            findViewById<Button>(R.id.register_finish).visibility = View.VISIBLE
                            findViewById<ProgressBar>(R.id.progress_bar).visibility = View.INVISIBLE
                        })
                compositeDisposable.add(disposable)
            }
        }
    }
}
