// View binding of res/layout/list_item_next_minutes_rain_spacer.xml, written by hand in the form the generator gives.
package com.torravel.weathersubmodule.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.viewbinding.ViewBinding
import com.torravel.weathersubmodule.R

/**
 * Keeps only the inflated root, of whatever View type the layout has; there are no child fields.
 */
class ListItemNextMinutesRainSpacerBinding private constructor(private val rootView: View) : ViewBinding {

    override fun getRoot(): View = rootView

    companion object {
        /**
         * With a null parent, attachToParent has no effect and the view stays detached.
         */
        @JvmStatic
        @JvmOverloads
        fun inflate(inflater: LayoutInflater, parent: ViewGroup? = null, attachToParent: Boolean = false) =
            bind(inflater.inflate(R.layout.list_item_next_minutes_rain_spacer, parent, false).also { if (attachToParent) parent?.addView(it) })

        /**
         * No cast and no id lookup happen here, so any View is accepted as the root.
         */
        @JvmStatic
        fun bind(view: View) = ListItemNextMinutesRainSpacerBinding(view)
    }
}
