// View binding of res/layout/fragment_stop_route_times.xml, written by hand in the form the generator gives.
package com.torravel.univ.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import com.google.android.material.button.MaterialButton
import com.torravel.univ.R

/**
 * Binds the stop route times fragment inside a LinearLayout root: stopNameTv and stopCodeTv, the
 * refresh and favorite MaterialButtons, and the timelineRv RecyclerView.
 */
class FragmentStopRouteTimesBinding private constructor(
    private val rootView: LinearLayout,
    val stopNameTv: TextView,
    val stopCodeTv: TextView,
    val refreshButton: MaterialButton,
    val favoriteButton: MaterialButton,
    val timelineRv: RecyclerView,
) : ViewBinding {

    /**
     * Returns the root exactly as it was passed to bind, so it is the same view that inflate
     * created.
     */
    override fun getRoot(): LinearLayout = rootView

    companion object {
        @JvmStatic
        @JvmOverloads
        fun inflate(inflater: LayoutInflater, parent: ViewGroup? = null, attachToParent: Boolean = false) =
            bind(inflater.inflate(R.layout.fragment_stop_route_times, parent, false).also { if (attachToParent) parent?.addView(it) })

        /**
         * The stored references are fixed at bind time, so replacing a view in the hierarchy later
         * leaves the field pointing at the old one. Missing ids or wrong classes throw here.
         */
        @JvmStatic
        fun bind(view: View) = FragmentStopRouteTimesBinding(
            view as LinearLayout,
            view.requireViewById<TextView>(R.id.stopNameTv),
            view.requireViewById<TextView>(R.id.stopCodeTv),
            view.requireViewById<MaterialButton>(R.id.refreshButton),
            view.requireViewById<MaterialButton>(R.id.favoriteButton),
            view.requireViewById<RecyclerView>(R.id.timelineRv),
        )
    }
}
