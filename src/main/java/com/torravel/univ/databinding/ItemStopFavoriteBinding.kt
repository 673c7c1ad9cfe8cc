// View binding of res/layout/item_stop_favorite.xml, written by hand in the form the generator gives.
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
 * Gives a favourite-stop row its custom name, stop name, route chip group and agency icon;
 * UnivUiStopFavoriteHolder fills these for each favourite.
 */
class ItemStopFavoriteBinding private constructor(
    private val rootView: LinearLayout,
    val customNameTv: TextView,
    val stopNameTv: TextView,
    val routesCg: ChipGroup,
    val agencyIconIv: ImageView,
) : ViewBinding {

    override fun getRoot(): LinearLayout = rootView

    companion object {
        /**
         * The parent is passed to the inflater only for layout params; the view is added to it
         * afterwards when attachToParent is true and the parent is not null.
         */
        @JvmStatic
        @JvmOverloads
        fun inflate(inflater: LayoutInflater, parent: ViewGroup? = null, attachToParent: Boolean = false) =
            bind(inflater.inflate(R.layout.item_stop_favorite, parent, false).also { if (attachToParent) parent?.addView(it) })

        /**
         * The view must be the layout's LinearLayout root. Each lookup takes its view type from
         * the matching constructor parameter, and a missing id makes requireViewById throw.
         */
        @JvmStatic
        fun bind(view: View) = ItemStopFavoriteBinding(
            view as LinearLayout,
            view.requireViewById(R.id.customNameTv),
            view.requireViewById(R.id.stopNameTv),
            view.requireViewById(R.id.routesCg),
            view.requireViewById(R.id.agencyIconIv),
        )
    }
}
