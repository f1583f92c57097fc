/*
 * Shows an alert with a centered message and one OK button. When success is true, tapping OK
 * returns the user to SignInActivity with an exit extra.
 */
package io.quatevia.login.utils

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.text.Layout
import android.text.SpannableString
import android.text.style.AlignmentSpan

import androidx.appcompat.app.AlertDialog

import io.quatevia.login.R
import io.quatevia.login.SignInActivity

class Utils {

    companion object {

        fun showDialog(context:Context, msg:CharSequence, success:Boolean) {
            val builder = AlertDialog.Builder(context)
            val centeredMessage = SpannableString(msg)
            // The span runs from 0 to the text's length, so every line of the message is centered.
            centeredMessage.setSpan(AlignmentSpan.Standard(Layout.Alignment.ALIGN_CENTER), 0,
                    centeredMessage.length, 0)
            builder.setMessage(centeredMessage)
            val listener = object: DialogInterface.OnClickListener {
                override fun onClick(dialog: DialogInterface, which: Int) {
                    // Only a positive button is set, so this matches every button tap. Closing
                    // with back or an outside touch does not call this listener, so no navigation
                    // happens then.
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        if (success) {
                            val intent = Intent(context, SignInActivity::class.java)
                            // CLEAR_TOP removes the activities above an existing SignInActivity in
                            // the task, so the user lands back on it. The exit extra is left for
                            // SignInActivity to read.
                            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                            intent.putExtra("exit",true)
                            context.startActivity(intent)
                        }
                    }
                }
            }


            builder.setPositiveButton(R.string.ok, listener)
            builder.show()
        }

    }

}
