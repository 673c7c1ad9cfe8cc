// View binding of res/layout/fragment_stops_map_with_trip_shapes.xml, written by hand in the form the generator gives.
package com.torravel.univ.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ProgressBar
import androidx.viewbinding.ViewBinding
import com.torravel.univ.R

/**
 * Holds the FrameLayout root of the stops map layout with its progress bar and retry button. The
 * constructor is private, so instances come only from bind, and every field is a view found in the
 * layout.
 */
class FragmentStopsMapWithTripShapesBinding private constructor(
    private val rootView: FrameLayout,
    val progressBar: ProgressBar,
    val retryButton: Button,
) : ViewBinding {

    override fun getRoot(): FrameLayout = rootView

    companion object {
        /**
         * Inflates with attachToParent false so the parent only supplies layout params, then adds
         * the view itself when asked; a null parent leaves the view detached.
         */
        @JvmStatic
        @JvmOverloads
        fun inflate(inflater: LayoutInflater, parent: ViewGroup? = null, attachToParent: Boolean = false) =
            bind(inflater.inflate(R.layout.fragment_stops_map_with_trip_shapes, parent, false).also { if (attachToParent) parent?.addView(it) })

        /**
         * Fails if the root is not a FrameLayout or if either id is missing from it.
         */
        @JvmStatic
        fun bind(view: View) = FragmentStopsMapWithTripShapesBinding(
            view as FrameLayout,
            view.requireViewById<ProgressBar>(R.id.progressBar),
            view.requireViewById<Button>(R.id.retryButton),
        )
    }
}
