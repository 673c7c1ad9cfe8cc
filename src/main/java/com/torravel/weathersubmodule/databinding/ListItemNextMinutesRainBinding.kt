// View binding of res/layout/list_item_next_minutes_rain.xml, written by hand in the form the generator gives.
package com.torravel.weathersubmodule.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.viewbinding.ViewBinding
import com.torravel.weathersubmodule.R

/**
 * Binding of a rain row: the FrameLayout root and the view with id rainBar.
 */
class ListItemNextMinutesRainBinding private constructor(
    private val rootView: FrameLayout,
    val rainBar: View,
) : ViewBinding {

    override fun getRoot(): FrameLayout = rootView

    companion object {
        /**
         * Same inflate path as the other bindings: the parent gives layout params only, and
         * attaching happens by addView when requested.
         */
        @JvmStatic
        @JvmOverloads
        fun inflate(inflater: LayoutInflater, parent: ViewGroup? = null, attachToParent: Boolean = false) =
            bind(inflater.inflate(R.layout.list_item_next_minutes_rain, parent, false).also { if (attachToParent) parent?.addView(it) })

        /**
         * Fails with ClassCastException unless the root is a FrameLayout; a missing rainBar id
         * throws IllegalArgumentException.
         */
        @JvmStatic
        fun bind(view: View) = ListItemNextMinutesRainBinding(
            view as FrameLayout,
            view.requireViewById(R.id.rainBar),
        )
    }
}
