/*
 * Wraps ShareCompat.IntentBuilder with a fixed message/rfc822 type, so e-mail apps handle the
 * intent. Each setter returns this builder for chaining.
 */
package com.alrofen.transit.shared.lib.ui

import android.content.Context
import android.content.Intent
import androidx.core.app.ShareCompat

/**
 * Builds an e-mail share intent: recipient, subject and text.
 */
class ShareIntentBuilder private constructor(context: Context) {

    private val builder = ShareCompat.IntentBuilder(context).setType("message/rfc822")

    /**
     * Wraps the single address in an array, since the e-mail-to extra takes a list.
     */
    fun setEmailTo(address: String) = apply { builder.setEmailTo(arrayOf(address)) }

    fun setSubject(subject: String) = apply { builder.setSubject(subject) }

    fun setText(text: String) = apply { builder.setText(text) }

    /**
     * Returns the built intent itself, not a chooser.
     */
    fun createIntent(): Intent = builder.intent

    companion object {
        fun from(context: Context) = ShareIntentBuilder(context)
    }
}
