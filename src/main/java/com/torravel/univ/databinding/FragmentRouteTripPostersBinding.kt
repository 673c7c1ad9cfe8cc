// View binding of res/layout/fragment_route_trip_posters.xml, written by hand in the form the generator gives.
package com.torravel.univ.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import androidx.viewbinding.ViewBinding
import com.google.android.material.button.MaterialButton
import com.torravel.univ.R

/**
 * Binds the route trip posters fragment: posterIv, a progress bar and two MaterialButtons,
 * nextPosterButton and shapesButton, in a FrameLayout root.
 */
class FragmentRouteTripPostersBinding private constructor(
    private val rootView: FrameLayout,
    val posterIv: ImageView,
    val progressBar: ProgressBar,
    val nextPosterButton: MaterialButton,
    val shapesButton: MaterialButton,
) : ViewBinding {

    override fun getRoot(): FrameLayout = rootView

    companion object {
        /**
         * A Java caller may pass just the inflater. The parent then stays null, and the view is
         * returned with no parent and without layout params from one.
         */
        @JvmStatic
        @JvmOverloads
        fun inflate(inflater: LayoutInflater, parent: ViewGroup? = null, attachToParent: Boolean = false) =
            bind(inflater.inflate(R.layout.fragment_route_trip_posters, parent, false).also { if (attachToParent) parent?.addView(it) })

        /**
         * The explicit type arguments make each lookup check its class, and a missing id or wrong
         * class stops bind with an exception.
         */
        @JvmStatic
        fun bind(view: View) = FragmentRouteTripPostersBinding(
            view as FrameLayout,
            view.requireViewById<ImageView>(R.id.posterIv),
            view.requireViewById<ProgressBar>(R.id.progressBar),
            view.requireViewById<MaterialButton>(R.id.nextPosterButton),
            view.requireViewById<MaterialButton>(R.id.shapesButton),
        )
    }
}
