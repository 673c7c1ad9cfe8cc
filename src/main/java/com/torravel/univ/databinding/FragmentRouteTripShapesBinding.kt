// View binding of res/layout/fragment_route_trip_shapes.xml, written by hand in the form the generator gives.
package com.torravel.univ.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ProgressBar
import androidx.viewbinding.ViewBinding
import com.google.android.material.button.MaterialButton
import com.torravel.univ.R

/**
 * Binds the route trip shapes fragment, exposing only a progress bar and postersButton beside the
 * FrameLayout root. Any other views in the layout are not held here.
 */
class FragmentRouteTripShapesBinding private constructor(
    private val rootView: FrameLayout,
    val progressBar: ProgressBar,
    val postersButton: MaterialButton,
) : ViewBinding {

    override fun getRoot(): FrameLayout = rootView

    companion object {
        @JvmStatic
        @JvmOverloads
        fun inflate(inflater: LayoutInflater, parent: ViewGroup? = null, attachToParent: Boolean = false) =
            bind(inflater.inflate(R.layout.fragment_route_trip_shapes, parent, false).also { if (attachToParent) parent?.addView(it) })

        /**
         * Only two lookups run, so the cast to FrameLayout and these two ids are all that bind
         * verifies.
         */
        @JvmStatic
        fun bind(view: View) = FragmentRouteTripShapesBinding(
            view as FrameLayout,
            view.requireViewById<ProgressBar>(R.id.progressBar),
            view.requireViewById<MaterialButton>(R.id.postersButton),
        )
    }
}
