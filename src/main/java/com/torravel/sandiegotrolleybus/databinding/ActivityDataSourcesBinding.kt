// View binding of res/layout/activity_data_sources.xml, written by hand in the form the generator gives.
package com.torravel.sandiegotrolleybus.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ScrollView
import androidx.viewbinding.ViewBinding
import com.torravel.sandiegotrolleybus.R

/**
 * Wraps the data sources screen, whose only bound view is its ScrollView root.
 */
class ActivityDataSourcesBinding private constructor(private val rootView: ScrollView) : ViewBinding {

    override fun getRoot(): ScrollView = rootView

    companion object {
        @JvmStatic
        @JvmOverloads
        fun inflate(inflater: LayoutInflater, parent: ViewGroup? = null, attachToParent: Boolean = false) =
            bind(inflater.inflate(R.layout.activity_data_sources, parent, false).also { if (attachToParent) parent?.addView(it) })

        /**
         * Only the root cast is checked, so the layout's child views are not verified.
         */
        @JvmStatic
        fun bind(view: View) = ActivityDataSourcesBinding(view as ScrollView)
    }
}
