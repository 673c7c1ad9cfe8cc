// View binding of res/layout/list_item_next_hours.xml, written by hand in the form the generator gives.
package com.torravel.weathersubmodule.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import com.torravel.weathersubmodule.R

/**
 * Keeps the row's LinearLayout root and five child views, found once in bind; the private
 * constructor leaves inflate and bind as the only ways to build one.
 */
class ListItemNextHoursBinding private constructor(
    private val rootView: LinearLayout,
    val temperatureText: TextView,
    val temperatureBar: View,
    val weatherIcon: ImageView,
    val hourText: TextView,
    val precipProbabilityText: TextView,
) : ViewBinding {

    /**
     * Narrows ViewBinding's View return type to LinearLayout, so callers get the concrete root
     * without a cast.
     */
    override fun getRoot(): LinearLayout = rootView

    companion object {
        /**
         * Inflates with attachToRoot false so the parent only supplies layout params, then adds
         * the view by addView when attachToParent is true; a null parent leaves it detached.
         */
        @JvmStatic
        @JvmOverloads
        fun inflate(inflater: LayoutInflater, parent: ViewGroup? = null, attachToParent: Boolean = false) =
            bind(inflater.inflate(R.layout.list_item_next_hours, parent, false).also { if (attachToParent) parent?.addView(it) })

        /**
         * Throws ClassCastException unless the root is a LinearLayout, and
         * IllegalArgumentException when an id is missing from the view's tree.
         */
        @JvmStatic
        fun bind(view: View) = ListItemNextHoursBinding(
            view as LinearLayout,
            view.requireViewById(R.id.temperatureText),
            view.requireViewById(R.id.temperatureBar),
            view.requireViewById(R.id.weatherIcon),
            view.requireViewById(R.id.hourText),
            view.requireViewById(R.id.precipProbabilityText),
        )
    }
}
