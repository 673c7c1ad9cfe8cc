// View binding of res/layout/autocomplete_univ_ui_stop_favorite.xml, written by hand in the form the generator gives.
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
 * Binds one stop favorite row under a LinearLayout root: the humanIdTv, firstSeparatorTv and
 * nameTv texts, the routesCg ChipGroup and the agencyIconIv image.
 */
class AutocompleteUnivUiStopFavoriteBinding private constructor(
    private val rootView: LinearLayout,
    val humanIdTv: TextView,
    val firstSeparatorTv: TextView,
    val nameTv: TextView,
    val routesCg: ChipGroup,
    val agencyIconIv: ImageView,
) : ViewBinding {

    override fun getRoot(): LinearLayout = rootView

    companion object {
        /**
         * Each call inflates a new view tree and returns a new binding, so the fields of two
         * bindings never share views.
         */
        @JvmStatic
        @JvmOverloads
        fun inflate(inflater: LayoutInflater, parent: ViewGroup? = null, attachToParent: Boolean = false) =
            bind(inflater.inflate(R.layout.autocomplete_univ_ui_stop_favorite, parent, false).also { if (attachToParent) parent?.addView(it) })

        /**
         * routesCg must be a Material ChipGroup and agencyIconIv an ImageView. A missing or
         * differently typed view throws when bind runs.
         */
        @JvmStatic
        fun bind(view: View) = AutocompleteUnivUiStopFavoriteBinding(
            view as LinearLayout,
            view.requireViewById(R.id.humanIdTv),
            view.requireViewById(R.id.firstSeparatorTv),
            view.requireViewById(R.id.nameTv),
            view.requireViewById(R.id.routesCg),
            view.requireViewById(R.id.agencyIconIv),
        )
    }
}
