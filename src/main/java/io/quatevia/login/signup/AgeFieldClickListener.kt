package io.quatevia.login.signup

import android.view.View
import android.widget.TextView

import androidx.appcompat.widget.AppCompatEditText

import io.quatevia.login.R

import java.util.Calendar

/**
 * Opens YearPickerDialog on the year of the form, or on the default year before one is picked.
 * The year on the picker when the dialog closes goes to the form: the model, the year label and
 * the age shown beside it.
 */
internal class AgeFieldClickListener(
    private val activity: UserInfoActivity,
    private val yearText: TextView,
    private val ageText: AppCompatEditText
) : View.OnClickListener {

    override fun onClick(view: View) {
        var year = activity.model.year ?: activity.model.defaultYear
        YearPickerDialog(activity).apply {
            defaultYear = year
            onValueChanged = { year = it }
            setOnDismissListener { setYear(year) }
        }.show()
    }

    private fun setYear(year: Int) {
        activity.model.year = year
        yearText.text = year.toString()
        val age = Calendar.getInstance().get(Calendar.YEAR) - year
        ageText.setText(activity.getString(R.string.activity_user_info_age_format, age))
        activity.updateNextBtn()
    }
}
