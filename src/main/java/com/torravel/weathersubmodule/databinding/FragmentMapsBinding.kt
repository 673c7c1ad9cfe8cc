// View binding of res/layout/fragment_maps.xml, written by hand in the form the generator gives.
package com.torravel.weathersubmodule.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.slider.Slider
import com.torravel.weathersubmodule.R

/**
 * Views of the weather maps screen under a FrameLayout root: a play FAB, a time slider with its
 * time text, a toolbar, and buttons for layers and for zooming in and out.
 */
class FragmentMapsBinding private constructor(
    private val rootView: FrameLayout,
    val fabPlayer: FloatingActionButton,
    val sliderTime: Slider,
    val timeText: TextView,
    val toolbar: MaterialToolbar,
    val layerButton: Button,
    val zoomInButton: Button,
    val zoomOutButton: Button,
) : ViewBinding {

    override fun getRoot(): FrameLayout = rootView

    companion object {
        /**
         * Inflates unattached so the parent gives only layout params, then adds the view to a
         * non-null parent when attachToParent is true.
         */
        @JvmStatic
        @JvmOverloads
        fun inflate(inflater: LayoutInflater, parent: ViewGroup? = null, attachToParent: Boolean = false) =
            bind(inflater.inflate(R.layout.fragment_maps, parent, false).also { if (attachToParent) parent?.addView(it) })

        /**
         * Each lookup infers its type from the matching constructor parameter, so the argument
         * order must follow the constructor. A missing id throws at bind.
         */
        @JvmStatic
        fun bind(view: View) = FragmentMapsBinding(
            view as FrameLayout,
            view.requireViewById(R.id.fabPlayer),
            view.requireViewById(R.id.sliderTime),
            view.requireViewById(R.id.timeText),
            view.requireViewById(R.id.toolbar),
            view.requireViewById(R.id.layerButton),
            view.requireViewById(R.id.zoomInButton),
            view.requireViewById(R.id.zoomOutButton),
        )
    }
}
