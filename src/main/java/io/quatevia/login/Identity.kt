/*
 * Holds one account's id, token, and optional email and photo URI.
 */
package io.quatevia.login

import android.net.Uri

data class Identity(val id: String, val email: String?, val photoUrl: Uri?, val token: String)
