// View binding of res/layout/list_item_next_days.xml, written by hand in the form the generator gives.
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
 * One next-days row: the day name, the weather icon, the max and min temperature texts, a bar View
 * for each of them, and the precipitation probability text.
 */
class ListItemNextDaysBinding private constructor(
    private val rootView: LinearLayout,
    val dayNameText: TextView,
    val weatherIcon: ImageView,
    val tempMaxText: TextView,
    val tempMaxBar: View,
    val tempMinBar: View,
    val tempMinText: TextView,
    val precipProbabilityText: TextView,
) : ViewBinding {

    override fun getRoot(): LinearLayout = rootView

    companion object {
        /**
         * Inflates without attaching so the parent sets only layout params; with attachToParent
         * true and a non-null parent, the view is then added.
         */
        @JvmStatic
        @JvmOverloads
        fun inflate(inflater: LayoutInflater, parent: ViewGroup? = null, attachToParent: Boolean = false) =
            bind(inflater.inflate(R.layout.list_item_next_days, parent, false).also { if (attachToParent) parent?.addView(it) })

        /**
         * The two bars are plain Views, so their lookups return View. The root must be a
         * LinearLayout, and any missing id throws.
         */
        @JvmStatic
        fun bind(view: View) = ListItemNextDaysBinding(
            view as LinearLayout,
            view.requireViewById(R.id.dayNameText),
            view.requireViewById(R.id.weatherIcon),
            view.requireViewById(R.id.tempMaxText),
            view.requireViewById(R.id.tempMaxBar),
            view.requireViewById(R.id.tempMinBar),
            view.requireViewById(R.id.tempMinText),
            view.requireViewById(R.id.precipProbabilityText),
        )
    }
}
