// View binding of res/layout/activity_all_favs.xml, written by hand in the form the generator gives.
package com.torravel.univ.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import com.torravel.univ.R

/**
 * Binds the all-favorites screen: a toolbar, favoritesRv, noFavoritesTv and a progress bar, all
 * inside a LinearLayout root.
 */
class ActivityAllFavsBinding private constructor(
    private val rootView: LinearLayout,
    val toolbar: Toolbar,
    val favoritesRv: RecyclerView,
    val noFavoritesTv: TextView,
    val progressBar: ProgressBar,
) : ViewBinding {

    override fun getRoot(): LinearLayout = rootView

    companion object {
        @JvmStatic
        @JvmOverloads
        fun inflate(inflater: LayoutInflater, parent: ViewGroup? = null, attachToParent: Boolean = false) =
            bind(inflater.inflate(R.layout.activity_all_favs, parent, false).also { if (attachToParent) parent?.addView(it) })

        /**
         * The four lookups take their classes from the constructor, so favoritesRv must be a
         * RecyclerView and toolbar an AppCompat Toolbar. Any absent id throws.
         */
        @JvmStatic
        fun bind(view: View) = ActivityAllFavsBinding(
            view as LinearLayout,
            view.requireViewById(R.id.toolbar),
            view.requireViewById(R.id.favoritesRv),
            view.requireViewById(R.id.noFavoritesTv),
            view.requireViewById(R.id.progressBar),
        )
    }
}
