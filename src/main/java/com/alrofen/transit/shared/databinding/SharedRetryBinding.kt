// View binding of res/layout/shared_retry.xml, written by hand in the form the generator gives.
// The layout is included in screen layouts, so bind() takes any view that contains it.
package com.alrofen.transit.shared.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import com.alrofen.transit.shared.R

class SharedRetryBinding private constructor(
    private val rootView: View,
    val sharedRetryRoot: LinearLayout,
    val retryMessageTv: TextView,
    val retryButton: Button,
) : ViewBinding {

    override fun getRoot(): View = rootView

    companion object {
        @JvmStatic
        @JvmOverloads
        fun inflate(inflater: LayoutInflater, parent: ViewGroup? = null, attachToParent: Boolean = false) =
            bind(inflater.inflate(R.layout.shared_retry, parent, false).also { if (attachToParent) parent?.addView(it) })

        @JvmStatic
        fun bind(view: View) = SharedRetryBinding(
            view,
            view.requireViewById<LinearLayout>(R.id.sharedRetryRoot),
            view.requireViewById<TextView>(R.id.retryMessageTv),
            view.requireViewById<Button>(R.id.retryButton),
        )
    }
}
