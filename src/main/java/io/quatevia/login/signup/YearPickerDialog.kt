/*
 * Shows an untitled dialog holding a year wheel from 1930 to 2020 that starts at defaultYear. Each
 * year the user scrolls to is passed to onValueChanged, and OK only closes the dialog. The last
 * value reported is therefore the chosen one.
 */
package io.quatevia.login.signup

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.NumberPicker

import io.quatevia.login.R

class YearPickerDialog(context:Context) : Dialog(context) {


    /**
     * Read only in initNumberPicker during onCreate, so it must be set before the dialog is first
     * shown.
     */
    var defaultYear = 1990
    var onValueChanged:((Int) -> Unit)? = null

    override
    fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog_year_picker)
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        findViewById<Button>(R.id.ok_btn).setOnClickListener(View.OnClickListener {
            dismiss()
        })
        initNumberPicker()
    }

    private fun initNumberPicker() {
        // The range is set before the value because setValue fits its argument into the range in
        // force at that moment.
        findViewById<NumberPicker>(R.id.number_picker).setMinValue(1930)
        findViewById<NumberPicker>(R.id.number_picker).setMaxValue(2020)
        findViewById<NumberPicker>(R.id.number_picker).setValue(defaultYear)
        // The listener fires only for user scrolls, not for the setValue above, so the starting
        // year is never reported.
        findViewById<NumberPicker>(R.id.number_picker).setOnValueChangedListener { picker, oldVal, newVal ->
            if (onValueChanged != null) onValueChanged!!(newVal)
        }

    }

}
