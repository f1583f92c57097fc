/*
 * Collects a sign-up screen's profile answers (one skin type, one skin tone, one personal color
 * and up to five interests) and submits them with the user's access token. In onCreate the init
 * methods give each button an integer tag. Each click handler reads that tag, updates the matching
 * field and the button highlight, then calls updateNextBtn. The finish button is enabled only when
 * every answer is present. Pressing it copies the answers into the shared SignIn sign-up info and
 * sends them through UserRequest.signUp, whose subscription is kept in compositeDisposable until
 * onDestroy.
 */
package io.quatevia.login.signup

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageButton

import androidx.appcompat.app.AppCompatActivity

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import io.quatevia.login.R
import io.quatevia.login.SignIn
import io.quatevia.login.request.UserRequest
import io.quatevia.login.utils.LogUtil
import io.quatevia.login.utils.Utils

class SkinTypeActivity : AppCompatActivity() {

    companion object {
        private val LOG_TAG = SkinTypeActivity::class.java.simpleName
    }

    /**
     * Null until a skin type button is tapped; while null, the finish button stays disabled and
     * fillSignUpInfo writes nothing.
     */
    private var skinType: Int? = null
    /**
     * Tags of the selected interest buttons; its size drives the five-item limit and the
     * finish-button check.
     */
    private val interests: HashSet<Int> = HashSet()
    private var skinTone: Int? = null
    private var personalColor: Int? = null

    /**
     * Holds the sign-up request so onDestroy can dispose it.
     */
    private val compositeDisposable = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_skin_type)

        findViewById<ImageButton>(R.id.back_btn).setOnClickListener { finish() }

        // Tags must be set before any click arrives, because each handler ignores a view whose tag
        // is not an Int.
        initSkinTypeButtons()
        initSkinInterestButtons()
        initSkinToneButtons()
        initPersonalColorButtons()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposing the pending sign-up stops its callbacks from showing a dialog or touching the
        // button after the activity is gone.
        compositeDisposable.clear()
    }

    /**
     * The stored value is the tag, so tapping skin_type_b_btn records 3 and skin_type_c_btn
     * records 2.
     */
    private fun initSkinTypeButtons() {
        findViewById<ImageButton>(R.id.skin_type_a_btn).tag = 1
        findViewById<ImageButton>(R.id.skin_type_b_btn).tag = 3
        findViewById<ImageButton>(R.id.skin_type_c_btn).tag = 2
        findViewById<ImageButton>(R.id.skin_type_d_btn).tag = 4
    }

    /**
     * Works as a single-choice group: all four buttons are cleared, then only the tapped one is
     * selected and its tag is stored.
     */
    fun onSkinTypeBtnClicked(view: View) {
        (view.tag as? Int)?.let {
            findViewById<ImageButton>(R.id.skin_type_a_btn).isSelected = false
            findViewById<ImageButton>(R.id.skin_type_b_btn).isSelected = false
            findViewById<ImageButton>(R.id.skin_type_c_btn).isSelected = false
            findViewById<ImageButton>(R.id.skin_type_d_btn).isSelected = false
            view.isSelected = true
            skinType = it

            // Re-evaluated after every change so the finish button tracks the current answers.
            updateNextBtn()

            LogUtil.d(LOG_TAG, "Selected skin type: $skinType")
        }
    }


    private fun initSkinInterestButtons() {
        findViewById<ImageButton>(R.id.skin_interest_a_btn).tag = 1
        findViewById<ImageButton>(R.id.skin_interest_b_btn).tag = 2
        findViewById<ImageButton>(R.id.skin_interest_c_btn).tag = 3
        findViewById<ImageButton>(R.id.skin_interest_d_btn).tag = 4
        findViewById<ImageButton>(R.id.skin_interest_e_btn).tag = 5
        findViewById<ImageButton>(R.id.skin_interest_f_btn).tag = 6
        findViewById<ImageButton>(R.id.skin_interest_g_btn).tag = 7
        findViewById<ImageButton>(R.id.skin_interest_h_btn).tag = 8
        findViewById<ImageButton>(R.id.skin_interest_i_btn).tag = 9
        findViewById<ImageButton>(R.id.skin_interest_j_btn).tag = 10
        findViewById<ImageButton>(R.id.skin_interest_k_btn).tag = 11
        findViewById<ImageButton>(R.id.skin_interest_l_btn).tag = 12
    }

    fun onSkinInterestClicked(view: View) {
        // At most five interests can be selected at once
        if (view.isSelected || interests.size < 5) {
            (view.tag as? Int)?.let {
                // Example: with tags 1 to 5 selected, tapping tag 6 fails the size check and
                // nothing changes; tapping tag 3 passes because it is already selected, so it is
                // removed and four remain.
                view.isSelected = !view.isSelected

                if (view.isSelected) {
                    LogUtil.d(SkinTypeActivity.LOG_TAG, "selected : $it")
                    interests.add(it)
                } else {
                    LogUtil.d(SkinTypeActivity.LOG_TAG, "unselected : $it")
                    interests.remove(it)
                }

                updateNextBtn()

                LogUtil.d(SkinTypeActivity.LOG_TAG, interests.toString())
            }
        }
    }


    /**
     * Skin tone and personal color tags run 1 to 4 in button order.
     */
    private fun initSkinToneButtons() {
        findViewById<ImageButton>(R.id.skin_tone_a_btn).tag = 1
        findViewById<ImageButton>(R.id.skin_tone_b_btn).tag = 2
        findViewById<ImageButton>(R.id.skin_tone_c_btn).tag = 3
        findViewById<ImageButton>(R.id.skin_tone_d_btn).tag = 4
    }


    private fun initPersonalColorButtons() {
        findViewById<ImageButton>(R.id.personal_color_a_btn).tag = 1
        findViewById<ImageButton>(R.id.personal_color_b_btn).tag = 2
        findViewById<ImageButton>(R.id.personal_color_c_btn).tag = 3
        findViewById<ImageButton>(R.id.personal_color_d_btn).tag = 4
    }


    /**
     * Same single-choice pattern as the skin type buttons, storing into skinTone.
     */
    fun onSkinToneBtnClicked(view: View) {
        (view.tag as? Int)?.let {
            findViewById<ImageButton>(R.id.skin_tone_a_btn).isSelected = false
            findViewById<ImageButton>(R.id.skin_tone_b_btn).isSelected = false
            findViewById<ImageButton>(R.id.skin_tone_c_btn).isSelected = false
            findViewById<ImageButton>(R.id.skin_tone_d_btn).isSelected = false
            view.isSelected = true
            skinTone = it

            updateNextBtn()

            LogUtil.d(LOG_TAG, "Selected skin tone: $skinTone")
        }
    }


    /**
     * Same single-choice pattern, storing into personalColor.
     */
    fun onPersonalColorBtnClicked(view: View) {
        (view.tag as? Int)?.let {
            findViewById<ImageButton>(R.id.personal_color_a_btn).isSelected = false
            findViewById<ImageButton>(R.id.personal_color_b_btn).isSelected = false
            findViewById<ImageButton>(R.id.personal_color_c_btn).isSelected = false
            findViewById<ImageButton>(R.id.personal_color_d_btn).isSelected = false
            view.isSelected = true
            personalColor = it

            updateNextBtn()

            LogUtil.d(LOG_TAG, "Selected skin tone: $personalColor")
        }
    }

    /**
     * Returns without writing if any single-choice answer is null, and writes nothing when SignIn
     * holds no signUpInfo.
     */
    fun fillSignUpInfo() {
        if (skinType == null || skinTone == null || personalColor == null) {
            return
        }

        // Local copies keep the checked non-null values, since mutable properties cannot be
        // smart-cast.
        val skinType = skinType!!
        val skinTone = skinTone!!
        val personalColor = personalColor!!

        val signUpInfo = SignIn.instance.signUpInfo

        if (signUpInfo != null) {
            signUpInfo.skinType = skinType
            // The list follows the HashSet's iteration order, not the order of taps.
            signUpInfo.skinWorry = interests.toList()
            signUpInfo.skinTone = skinTone
            signUpInfo.personalColor = personalColor
        }
    }

    /**
     * Only the finish button is handled; any other view returns at once.
     */
    fun onNextBtnClicked(view: View) {
        when (view) {
            findViewById<Button>(R.id.register_finish) -> {
                fillSignUpInfo()
                val signUpInfo = SignIn.instance.signUpInfo
                // With no user, no access token or no signUpInfo, nothing is sent and the button
                // stays enabled.
                SignIn.instance.user?.let {
                    val token = it.accessToken
                    if (signUpInfo != null && token != null) {
                        // Disabled before sending so repeated taps cannot start a second sign-up;
                        // only the error path re-enables it.
                        view.isEnabled = false
                        // Work runs on the io scheduler and results arrive on the main thread,
                        // where the dialog and button are touched.
                        val disposable = UserRequest.signUp(signUpInfo, token)
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribeOn(Schedulers.io())
                                .subscribe({
                                    Utils.showDialog(this@SkinTypeActivity, getText(R.string.activity_user_info_dialog_registration_finish), true)
                                }, {
                                    view.isEnabled = true
                                    Utils.showDialog(this@SkinTypeActivity, getText(R.string.activity_user_info_dialog_network_error), false)
                                })
                        compositeDisposable.add(disposable)
                    }
                }
            }
            else -> return
        }
    }

    private fun updateNextBtn() {
        // Needs all three single choices plus at least one interest.
        findViewById<Button>(R.id.register_finish).isEnabled = skinTone != null && personalColor != null && skinType != null && interests.size > 0
    }
}
