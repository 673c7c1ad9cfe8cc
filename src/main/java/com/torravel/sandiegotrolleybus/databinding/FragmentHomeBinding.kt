// View binding of res/layout/fragment_home.xml, written by hand in the form the generator gives.
package com.torravel.sandiegotrolleybus.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.viewbinding.ViewBinding
import com.torravel.sandiegotrolleybus.R

/**
 * Binds the home fragment: a toolbar, doubleButtonShapeIv and the six TextViews coasterBt through
 * allFavsBt, under a LinearLayout root.
 */
class FragmentHomeBinding private constructor(
    private val rootView: LinearLayout,
    val toolbar: Toolbar,
    val doubleButtonShapeIv: ImageView,
    val coasterBt: TextView,
    val sprinterBt: TextView,
    val mtsBusBt: TextView,
    val nctdBusBt: TextView,
    val mtsTrolleyBt: TextView,
    val allFavsBt: TextView,
) : ViewBinding {

    override fun getRoot(): LinearLayout = rootView

    companion object {
        /**
         * attachToParent defaults to false. A view that another component adds later must be left
         * detached, because adding a view that already has a parent throws IllegalStateException.
         */
        @JvmStatic
        @JvmOverloads
        fun inflate(inflater: LayoutInflater, parent: ViewGroup? = null, attachToParent: Boolean = false) =
            bind(inflater.inflate(R.layout.fragment_home, parent, false).also { if (attachToParent) parent?.addView(it) })

        /**
         * The six buttons are fetched by id and typed as TextView, so any TextView subclass such
         * as Button still passes. Changing one to an unrelated View class throws at bind.
         */
        @JvmStatic
        fun bind(view: View) = FragmentHomeBinding(
            view as LinearLayout,
            view.requireViewById<Toolbar>(R.id.toolbar),
            view.requireViewById<ImageView>(R.id.doubleButtonShapeIv),
            view.requireViewById<TextView>(R.id.coasterBt),
            view.requireViewById<TextView>(R.id.sprinterBt),
            view.requireViewById<TextView>(R.id.mtsBusBt),
            view.requireViewById<TextView>(R.id.nctdBusBt),
            view.requireViewById<TextView>(R.id.mtsTrolleyBt),
            view.requireViewById<TextView>(R.id.allFavsBt),
        )
    }
}
