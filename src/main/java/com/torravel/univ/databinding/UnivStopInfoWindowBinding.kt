// View binding of res/layout/univ_stop_info_window.xml, written by hand in the form the generator gives.
package com.torravel.univ.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import com.google.android.material.chip.ChipGroup
import com.torravel.univ.R

/**
 * Root and views of a stop info window: an inner container, an icon, title and subtitle texts, and
 * a chip group for the routes.
 */
class UnivStopInfoWindowBinding private constructor(
    private val rootView: LinearLayout,
    val container: LinearLayout,
    val iconImage: ImageView,
    val titleText: TextView,
    val subtitleText: TextView,
    val routesChipGroup: ChipGroup,
) : ViewBinding {

    override fun getRoot(): LinearLayout = rootView

    companion object {
        /**
         * Passes the parent to the inflater only for layout params. With attachToParent true the
         * view is added to the parent afterwards; with a null parent it is returned unattached.
         */
        @JvmStatic
        @JvmOverloads
        fun inflate(inflater: LayoutInflater, parent: ViewGroup? = null, attachToParent: Boolean = false) =
            bind(inflater.inflate(R.layout.univ_stop_info_window, parent, false).also { if (attachToParent) parent?.addView(it) })

        /**
         * Casts the root to LinearLayout and looks up each child once. An id absent from the
         * layout throws IllegalArgumentException, so a layout change shows up here at bind time.
         */
        @JvmStatic
        fun bind(view: View) = UnivStopInfoWindowBinding(
            view as LinearLayout,
            view.requireViewById<LinearLayout>(R.id.container),
            view.requireViewById<ImageView>(R.id.iconImage),
            view.requireViewById<TextView>(R.id.titleText),
            view.requireViewById<TextView>(R.id.subtitleText),
            view.requireViewById<ChipGroup>(R.id.routesChipGroup),
        )
    }
}
