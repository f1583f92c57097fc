/*
 * Collects a new user's sign-up profile on one screen and submits it. onCreate requires an FCM
 * token extra, builds a UserInfoViewModel from it, and wires each input. Nickname and gender go
 * into the model and its observables. Skin type, skin tone, personal color and skin concern
 * choices stay in this activity's fields, keyed by integer tags set on the buttons. The agreement
 * box, the nickname done action and the skin handlers call updateNextBtn, which enables the finish
 * button only when every required value is present. Tapping that button runs fillSignUpInfo to
 * store a SignUpInfo on SignIn.instance, then sends it with UserRequest.signUp. All Rx
 * subscriptions share one CompositeDisposable that onDestroy releases.
 */
package io.quatevia.login.signup

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatEditText
import androidx.core.content.ContextCompat

import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import io.quatevia.login.PreferenceHelper
import io.quatevia.login.R
import io.quatevia.login.SignIn
import io.quatevia.login.logins.AppleSignInProvider
import io.quatevia.login.logins.GoogleSignInProvider
import io.quatevia.login.logins.KakaoSignInProvider
import io.quatevia.login.logins.NaverSignInProvider
import io.quatevia.login.logins.SignInProvider
import io.quatevia.login.request.SignUpInfo
import io.quatevia.login.request.UserRequest
import io.quatevia.login.utils.LogUtil
import io.quatevia.login.utils.Utils

import java.util.HashSet

class UserInfoActivity : AppCompatActivity() {
    companion object
    {
        private val LOG_TAG = UserInfoActivity::class.java.simpleName
        // Intent extra key under which the caller must pass the push token; without it the
        // activity closes before showing anything.
        const val FCM_TOKEN = "fcm_token"
    }

    /**
     * Holds the model subscriptions and the sign-up request so onDestroy can drop them, and their
     * callbacks stop touching views after the activity is gone.
     */
    private val compositeDisposable = CompositeDisposable()
    /**
     * lateinit because it can only be built once the token has been read; onDestroy checks
     * isInitialized because the early-finish path never assigns it.
     */
    internal lateinit var model: UserInfoViewModel

    /**
     * Selected skin concern tags, 1 to 12. Being a set, the same tag cannot be added twice, and
     * onSkinInterestClicked caps its size at five.
     */
    private val interests: MutableSet<Int> = HashSet()
    /**
     * Null until the user picks a button. While any of these three is null, updateNextBtn keeps
     * the finish button disabled and fillSignUpInfo returns early.
     */
    private var skinType: Int? = null
    private  var skinTone: Int? = null
    private var personalColor: Int? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val fcmToken = intent.getStringExtra(FCM_TOKEN)
        // Finishing before setContentView means no views or listeners exist yet, so the return is
        // needed to keep the rest of onCreate from running.
        if (fcmToken == null) {
            LogUtil.e(LOG_TAG, "fcmToken is null")
            finish()
            return
        }

        setContentView(R.layout.activity_user_info)

        findViewById<ImageButton>(R.id.back_btn).setOnClickListener {
            finish()
        }

        // Must run before the init calls below, because they read the model's properties and
        // streams.
        model = UserInfoViewModel(fcmToken)

        initNicknameField()
        initGenderButtons()
        initAgeField()

        // skin
        initSkinTypeButtons()
        initSkinInterestButtons()
        initSkinToneButtons()
        initPersonalColorButtons()
    }

    override fun onDestroy() {
        super.onDestroy()

        // clear disposes the current subscriptions; dispose also marks the container, so any later
        // add disposes its argument at once.
        compositeDisposable.clear()
        compositeDisposable.dispose()

        // The model is not created when the activity finishes early without a token
        if (::model.isInitialized) {
            model.destroy()
        }
    }

    private fun initNicknameField() {
        // Every text change copies the full text into the model, so model.nickname always mirrors
        // the field; the finish button is only re-evaluated on the done action or other inputs.
        afterTextChanged(findViewById<TextInputEditText>(R.id.nickname_text)) {
            model.nickname = it
        }

        findViewById<TextInputEditText>(R.id.nickname_text).setOnEditorActionListener(TextView.OnEditorActionListener { textView, actionId, keyEvent ->
            if ((keyEvent != null && keyEvent.keyCode == KeyEvent.KEYCODE_ENTER) || actionId == EditorInfo.IME_ACTION_DONE) {
                textView?.clearFocus()
                val layout = findViewById<TextInputLayout>(R.id.nickname_text_layout)
                layout.isEndIconVisible = false

                updateNextBtn()
            }

            // Returning false leaves the event unconsumed, so the system still applies its default
            // handling for the action.
            false
        })


        // Maps each nickname check state to the valid icon, the progress spinner and the warning
        // label; observeOn moves these view updates onto the main thread whatever thread the model
        // emits from.
        val disposable = model.nicknameCheckState
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
            when(it)
            {
                UserInfoViewModel.NicknameState.NONE -> {
                    findViewById<ImageView>(R.id.nickname_valid_icon).visibility = View.GONE

                    // INVISIBLE rather than GONE keeps the label's space reserved, so the layout
                    // does not shift when a message appears.
                    findViewById<TextView>(R.id.nickname_warning_label).visibility = View.INVISIBLE
                    findViewById<ProgressBar>(R.id.nickname_progress_bar).visibility = View.GONE
                }

                UserInfoViewModel.NicknameState.CHECKING -> {
                    findViewById<ImageView>(R.id.nickname_valid_icon).visibility = View.GONE

                    findViewById<TextView>(R.id.nickname_warning_label).visibility = View.INVISIBLE
                    findViewById<ProgressBar>(R.id.nickname_progress_bar).visibility = View.VISIBLE
                }

                // The duplicate and invalid states differ only in their message text; both hide
                // the spinner and the icon and use the same warning color.
                UserInfoViewModel.NicknameState.DUPLICATED -> {
                    findViewById<ImageView>(R.id.nickname_valid_icon).visibility = View.GONE
                    findViewById<ProgressBar>(R.id.nickname_progress_bar).visibility = View.GONE

                    findViewById<TextView>(R.id.nickname_warning_label).text = getString(R.string.activity_user_info_nickname_duplicate_label)
                    findViewById<TextView>(R.id.nickname_warning_label).setTextColor(ContextCompat.getColor(baseContext, R.color.grapefruit))
                    findViewById<TextView>(R.id.nickname_warning_label).visibility = View.VISIBLE
                }

                UserInfoViewModel.NicknameState.INVALID -> {
                    findViewById<ImageView>(R.id.nickname_valid_icon).visibility = View.GONE
                    findViewById<ProgressBar>(R.id.nickname_progress_bar).visibility = View.GONE

                    findViewById<TextView>(R.id.nickname_warning_label).text = getString(R.string.activity_user_info_nickname_invalid_label)
                    findViewById<TextView>(R.id.nickname_warning_label).setTextColor(ContextCompat.getColor(baseContext, R.color.grapefruit))
                    findViewById<TextView>(R.id.nickname_warning_label).visibility = View.VISIBLE
                }

                // Only VALID shows the check icon, and its message uses a different color from the
                // two error states.
                UserInfoViewModel.NicknameState.VALID -> {
                    findViewById<ProgressBar>(R.id.nickname_progress_bar).visibility = View.GONE

                    findViewById<TextView>(R.id.nickname_warning_label).text = getString(R.string.activity_user_info_nickname_valid_label)
                    findViewById<TextView>(R.id.nickname_warning_label).setTextColor(ContextCompat.getColor(baseContext, R.color.cornflower))
                    findViewById<ImageView>(R.id.nickname_valid_icon).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.nickname_warning_label).visibility = View.VISIBLE
                }
                else -> {
                    LogUtil.e(LOG_TAG, "Unknown state")
                    throw IllegalStateException("Unknown state")
                }
            }
        }

        compositeDisposable.add(disposable)
    }

    /**
     * Wraps a TextWatcher that forwards only the final text as a String. Inside the object,
     * afterTextChanged.invoke refers to the lambda parameter, not to the overridden method of the
     * same name.
     */
    private fun afterTextChanged(editText: EditText, afterTextChanged: (String) -> Unit) {

        editText.addTextChangedListener(object : TextWatcher {

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(editable: Editable) {
                afterTextChanged.invoke(editable.toString())
            }
        })
    }

    /**
     * Shows the small logo that matches the provider's concrete class; any other provider hides
     * the image instead.
     */
    private fun setSnsLogo(imageView: ImageView, provider: SignInProvider) {
        if(provider is GoogleSignInProvider) {
            imageView.setImageResource(R.drawable.google_small_logo)
        } else if(provider is AppleSignInProvider) {
            imageView.setImageResource(R.drawable.apple_small_logo)
        } else if(provider is NaverSignInProvider) {
            imageView.setImageResource(R.drawable.naver_small_logo)
        } else if(provider is KakaoSignInProvider) {
            imageView.setImageResource(R.drawable.kakao_small_logo)
        } else {
            imageView.visibility = View.GONE
        }
    }

    /**
     * Both buttons only push a value into model.gender. The subscription below is the one place
     * that updates selection and the face image, so any emission from the model is reflected as
     * well.
     */
    private fun initGenderButtons() {
        findViewById<Button>(R.id.female_btn).setOnClickListener {
            model.gender.onNext(UserInfoViewModel.Gender.FEMALE)
        }

        findViewById<Button>(R.id.male_btn).setOnClickListener {
            model.gender.onNext(UserInfoViewModel.Gender.MALE)
        }

        val disposable = model.gender.observeOn(AndroidSchedulers.mainThread()).subscribe {
            // Any value other than FEMALE selects the male button and the male face.
            val isFemale = it == UserInfoViewModel.Gender.FEMALE

            findViewById<Button>(R.id.female_btn).isSelected = isFemale
            findViewById<Button>(R.id.male_btn).isSelected = !isFemale

            findViewById<ImageView>(R.id.face_image).setImageResource(
                if(isFemale)
                    R.drawable.female_face
                else
                    R.drawable.male_face
            )
        }

        compositeDisposable.add(disposable)
    }

    private fun initAgeField() {
        val yearText = findViewById<TextView>(R.id.year_text_label)
        val ageText = findViewById<AppCompatEditText>(R.id.age_hint_text)
        // Taps on the year label are handled by AgeFieldClickListener, which is given both the
        // year label and the age field.
        yearText.setOnClickListener(AgeFieldClickListener(this, yearText, ageText))
    }

    fun onDetailClicked(view: View) {
        // The same handler serves both detail links; a tap on any other view does nothing.
        if (view == findViewById<TextView>(R.id.text_2_detail)
            || view == findViewById<TextView>(R.id.text_3_detail)
        ) {
            var uri: Uri? = null
            if (view == findViewById<TextView>(R.id.text_2_detail)) {
                uri = Uri.parse("https://api.company.example/service/#/policy/location")
            } else if (view == findViewById<TextView>(R.id.text_3_detail)) {
                uri = Uri.parse("https://api.company.example/service/#/policy/privacy")
            }

            // Opens the chosen policy page in whatever app handles ACTION_VIEW for that URI.
            val webIntent = Intent(Intent.ACTION_VIEW, uri)
            startActivity(webIntent)
        }
    }

    fun fillSignUpInfo() {
        // Each Elvis return exits the whole function. If any single choice is missing,
        // SignIn.instance.signUpInfo is left untouched, keeping any earlier value.
        val safeSkinType = skinType?: return
        val safeSkinTone = skinTone ?: return
        val safePersonalColor= personalColor?: return
        // When no user is signed in, the let yields null, so signUpInfo is cleared.
        SignIn.instance.signUpInfo = SignIn.instance.user?.let {
            SignUpInfo(uid = it.id).apply {
                fcmToken = it.fcmToken

                nickname = model.nickname
                // With no gender chosen, "F" is sent.
                gender = model.gender.value?.value ?: "F"
                // With no year chosen, model.defaultYear is used.
                birthYear = model.year ?: model.defaultYear
                skinType = safeSkinType
                // The list order follows the HashSet's iteration order, not the order of the
                // clicks.
                skinWorry = interests.toList()
                skinTone = safeSkinTone
                personalColor = safePersonalColor
            }
        }
    }

    /**
     * Only the finish button proceeds. If either the SignUpInfo or the access token is missing,
     * nothing is sent and no message is shown.
     */
    fun onRegisterFinished(view: View) {
        try {
            LogUtil.d(LOG_TAG, "onRegisterFinished")
            if (view != findViewById<Button>(R.id.register_finish))
                return

            fillSignUpInfo()

            SignIn.instance.signUpInfo?.let { signUpInfo ->
                SignIn.instance.user?.accessToken?.let { accessToken ->
                    signUpInfo.referrerCode = PreferenceHelper.referrerCode(baseContext)
                    LogUtil.d(LOG_TAG, "onRegisterFinished : $signUpInfo ")
                    // Disabling the button stops a second request while this one is running. Only
                    // the failure path re-enables it; success shows the finishing dialog instead.
                    view.isEnabled = false
                    val disposable =
                        UserRequest.signUp(signUpInfo, accessToken)
                            .observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
                            .subscribe({
                                LogUtil.d(LOG_TAG, "success")
                                Utils.showDialog(
                                    this,
                                    getText(R.string.activity_user_info_dialog_registration_finish),
                                    true
                                )
                            }, {
                                LogUtil.d(LOG_TAG, "fail")
                                view.isEnabled = true
                                Utils.showDialog(
                                    this,
                                    getText(R.string.activity_user_info_dialog_network_error),
                                    false
                                )
                            })

                    compositeDisposable.add(disposable)
                }
            }

        } catch (e: Exception) {
            LogUtil.e(LOG_TAG, "exception ${e.localizedMessage}")
        }
    }

    /**
     * Toggles the agreement box. The view's selected state is the only source for
     * model.eulaAgreement.
     */
    fun onCheckBtnClicked(view: View) {
        if(view != findViewById<ImageButton>(R.id.check_btn))
            return

        view.isSelected = !view.isSelected

        model.eulaAgreement = view.isSelected

        updateNextBtn()
    }

    private fun initSkinTypeButtons() {
        // These tags are the values sent as skinType, and they do not follow button order: b maps
        // to 3 and c maps to 2.
        findViewById<ImageButton>(R.id.skin_type_a_btn).tag = 1
        findViewById<ImageButton>(R.id.skin_type_b_btn).tag = 3
        findViewById<ImageButton>(R.id.skin_type_c_btn).tag = 2
        findViewById<ImageButton>(R.id.skin_type_d_btn).tag = 4
    }

    fun onSkinTypeBtnClicked(view: View) {
        // Views without an Int tag are ignored. Otherwise the four buttons act as a radio group:
        // all are cleared, then the tapped one is selected.
        val tag = view.tag as? Int?: return;

        findViewById<ImageButton>(R.id.skin_type_a_btn).isSelected = false
        findViewById<ImageButton>(R.id.skin_type_b_btn).isSelected = false
        findViewById<ImageButton>(R.id.skin_type_c_btn).isSelected = false
        findViewById<ImageButton>(R.id.skin_type_d_btn).isSelected = false

        view.isSelected = true

        skinType = tag
        updateNextBtn()

        LogUtil.d(LOG_TAG, "Selected skin type: $skinType")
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
        // This check runs before the toggle. With five tags already chosen, tapping an unselected
        // button is ignored, while tapping a selected one still removes it. For example, with {1,
        // 3, 5, 7, 9} selected, tapping tag 10 does nothing.
        if(!view.isSelected && interests.size >= 5) {
            return
        }

        val tag = view.tag as? Int?: return;

        // The view's new selected flag decides whether the tag is added or removed, which keeps
        // the set in step with the buttons.
        view.isSelected = !view.isSelected;

        if (view.isSelected) {
            LogUtil.d(LOG_TAG, "selected : $tag")
            interests.add(tag)
        }
        else {
            LogUtil.d(LOG_TAG, "unselected : $tag")
            interests.remove(tag)
        }

        updateNextBtn()

        LogUtil.d(LOG_TAG, interests.toString())
    }

    private fun initSkinToneButtons() {
        // Tags 1 to 4 follow button order and become skinTone.
        findViewById<ImageButton>(R.id.skin_tone_a_btn).tag = 1
        findViewById<ImageButton>(R.id.skin_tone_b_btn).tag = 2
        findViewById<ImageButton>(R.id.skin_tone_c_btn).tag = 3
        findViewById<ImageButton>(R.id.skin_tone_d_btn).tag = 4
    }

    private fun initPersonalColorButtons() {
        // Tags 1 to 4 follow button order and become personalColor.
        findViewById<ImageButton>(R.id.personal_color_a_btn).tag = 1
        findViewById<ImageButton>(R.id.personal_color_b_btn).tag = 2
        findViewById<ImageButton>(R.id.personal_color_c_btn).tag = 3
        findViewById<ImageButton>(R.id.personal_color_d_btn).tag = 4
    }

    fun onSkinToneBtnClicked(view: View) {
        val tag = view.tag as? Int?: return;

        // Uses the same radio-group pattern as the skin type buttons, storing the tapped tag in
        // skinTone.
        findViewById<ImageButton>(R.id.skin_tone_a_btn).isSelected = false
        findViewById<ImageButton>(R.id.skin_tone_b_btn).isSelected = false
        findViewById<ImageButton>(R.id.skin_tone_c_btn).isSelected = false
        findViewById<ImageButton>(R.id.skin_tone_d_btn).isSelected = false

        view.isSelected = true

        skinTone = tag
        updateNextBtn()

        LogUtil.d(LOG_TAG, "Selected skin tone: $skinTone")
    }

    fun onPersonalColorBtnClicked(view: View) {
        val tag = view.tag as? Int?: return;

        // Uses the same radio-group pattern, storing the tapped tag in personalColor.
        findViewById<ImageButton>(R.id.personal_color_a_btn).isSelected = false
        findViewById<ImageButton>(R.id.personal_color_b_btn).isSelected = false
        findViewById<ImageButton>(R.id.personal_color_c_btn).isSelected = false
        findViewById<ImageButton>(R.id.personal_color_d_btn).isSelected = false

        view.isSelected = true

        personalColor = tag
        updateNextBtn()

        LogUtil.d(LOG_TAG, "Selected skin tone: $personalColor")
    }

    fun updateNextBtn() {
        // The nickname is checked only for being non-empty here, not for its check state. For
        // example, with the agreement ticked, all three single choices made and one concern
        // picked, the button stays disabled until model.year is set.
        findViewById<Button>(R.id.register_finish).isEnabled =
            model.eulaAgreement
            && model.nickname.isNotEmpty()
            && model.year != null
            && skinTone != null && personalColor != null && skinType != null
            && interests.size > 0
    }

    private fun initNextButton() {

    }
}
