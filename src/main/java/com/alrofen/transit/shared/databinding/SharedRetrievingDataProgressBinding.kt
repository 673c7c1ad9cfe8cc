// View binding of res/layout/shared_retrieving_data_progress.xml, written by hand in the form the generator gives.
package com.alrofen.transit.shared.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import com.alrofen.transit.shared.R

/**
 * Holds typed references to the layout's root and its three views, all looked up once when bind
 * runs.
 */
class SharedRetrievingDataProgressBinding private constructor(
    private val rootView: LinearLayout,
    val progressTv: TextView,
    val indeterminatePb: ProgressBar,
    val determinatePb: ProgressBar,
) : ViewBinding {

    override fun getRoot(): LinearLayout = rootView

    companion object {
        /**
         * Inflates with attachToParent false and then adds the view to parent itself when asked.
         * With a null parent, nothing is attached even if attachToParent is true.
         */
        @JvmStatic
        @JvmOverloads
        fun inflate(inflater: LayoutInflater, parent: ViewGroup? = null, attachToParent: Boolean = false) =
            bind(inflater.inflate(R.layout.shared_retrieving_data_progress, parent, false).also { if (attachToParent) parent?.addView(it) })

        /**
         * The view is cast to LinearLayout, so it must be the layout's root. requireViewById
         * throws if any of the three ids is missing.
         */
        @JvmStatic
        fun bind(view: View) = SharedRetrievingDataProgressBinding(
            view as LinearLayout,
            view.requireViewById<TextView>(R.id.progressTv),
            view.requireViewById<ProgressBar>(R.id.indeterminatePb),
            view.requireViewById<ProgressBar>(R.id.determinatePb),
        )
    }
}
