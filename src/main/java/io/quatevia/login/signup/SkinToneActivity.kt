/*
 * Lets the user pick one of four skin tones and one of four personal colors, each group behaving
 * as a single-choice set of image buttons. onCreate stores each button's value, 1 to 4, in its
 * tag. A click handler reads that tag, selects only the clicked button in its group, stores the
 * value and rechecks whether the finish button may be enabled. Once both values are set, the
 * finish click writes them into SignIn's shared sign-up info and opens AgreementActivity.
 */
package io.quatevia.login.signup

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageButton

import androidx.appcompat.app.AppCompatActivity

import io.quatevia.login.R
import io.quatevia.login.SignIn
import io.quatevia.login.utils.LogUtil

class SkinToneActivity : AppCompatActivity() {

    companion object {
        private val LOG_TAG = SkinToneActivity::class.java.simpleName
    }

    /**
     * Both picks stay null until chosen, and the finish button stays disabled while either is
     * null.
     */
    private var skinTone: Int? = null
    private var personalColor: Int? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_skin_tone)
        findViewById<ImageButton>(R.id.back_btn).setOnClickListener {
            finish()
        }
        initSkinToneButtons()
        initPersonalColorButtons()
    }

    private fun initSkinToneButtons() {
        // The tag is the value stored for a pick, so tapping the third button sets skinTone to 3.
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

    fun onSkinToneBtnClicked(view: View) {
        val tag = view.tag
        // Views without an Int tag are ignored, and the current selection stays as it is.
        if (tag is Int) {
            // All four buttons are cleared before the clicked one is selected, so at most one
            // button in the group shows as selected.
            findViewById<ImageButton>(R.id.skin_tone_a_btn).isSelected = false
            findViewById<ImageButton>(R.id.skin_tone_b_btn).isSelected = false
            findViewById<ImageButton>(R.id.skin_tone_c_btn).isSelected = false
            findViewById<ImageButton>(R.id.skin_tone_d_btn).isSelected = false

            view.isSelected = true

            skinTone = tag

            updateNextBtnState()

            LogUtil.d(LOG_TAG, "Selected skin tone: ${skinTone}")
        }
    }

    fun onPersonalColorBtnClicked(view: View) {
        val tag = view.tag
        if (tag is Int) {
            findViewById<ImageButton>(R.id.personal_color_a_btn).isSelected = false
            findViewById<ImageButton>(R.id.personal_color_b_btn).isSelected = false
            findViewById<ImageButton>(R.id.personal_color_c_btn).isSelected = false
            findViewById<ImageButton>(R.id.personal_color_d_btn).isSelected = false
            // Uses the same single-choice logic as the skin tone group, but the value goes into
            // personalColor.
            view.isSelected = true

            personalColor = tag

            updateNextBtnState()

            LogUtil.d(LOG_TAG, "Selected skin tone: ${personalColor}")
        }
    }

    fun onNextBtnClicked(view: View) {
        when (view) {
            findViewById<Button>(R.id.register_finish) -> {
                // The locals shadow the fields so that the null checks give non-null values for
                // the assignments below.
                val skinTone = skinTone ?: return
                val personalColor = personalColor ?: return
                // If there is no sign-up info the choices are dropped, yet AgreementActivity still
                // opens.
                SignIn.instance.signUpInfo?.apply {
                    this.skinTone = skinTone
                    this.personalColor = personalColor
                }
                LogUtil.d(LOG_TAG, "${SignIn.instance.signUpInfo}")
                startActivity(Intent(baseContext, AgreementActivity::class.java))
            }
        }
    }

    private fun updateNextBtnState() {
        // After only a skin tone is picked, personalColor is still null, so the button stays
        // disabled.
        findViewById<Button>(R.id.register_finish).isEnabled = skinTone != null && personalColor != null
    }
}
