// View binding of res/layout/activity_maps_holder.xml, written by hand in the form the generator gives.
package com.torravel.weathersubmodule.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.viewbinding.ViewBinding
import com.torravel.weathersubmodule.R

/**
 * A binding that exposes only the FrameLayout root of activity_maps_holder.
 */
class ActivityMapsHolderBinding private constructor(private val rootView: FrameLayout) : ViewBinding {

    override fun getRoot(): FrameLayout = rootView

    companion object {
        /**
         * The parent only supplies layout params to the inflater. With attachToParent true the
         * view is then added to it, and a null parent leaves it detached.
         */
        @JvmStatic
        @JvmOverloads
        fun inflate(inflater: LayoutInflater, parent: ViewGroup? = null, attachToParent: Boolean = false) =
            bind(inflater.inflate(R.layout.activity_maps_holder, parent, false).also { if (attachToParent) parent?.addView(it) })

        /**
         * Nothing is looked up, so bind fails only when the view is not a FrameLayout.
         */
        @JvmStatic
        fun bind(view: View) = ActivityMapsHolderBinding(view as FrameLayout)
    }
}
