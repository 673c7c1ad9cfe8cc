// View binding of res/layout/view_holder_real_times_image_item.xml, written by hand in the form the generator gives.
package com.torravel.univ.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.viewbinding.ViewBinding
import com.torravel.univ.R

/**
 * A row that holds a real-time departures image and a go-to-site button inside a LinearLayout
 * root.
 */
class ViewHolderRealTimesImageItemBinding private constructor(
    private val rootView: LinearLayout,
    val realTimeDepartureImage: ImageView,
    val goToSiteButton: Button,
) : ViewBinding {

    override fun getRoot(): LinearLayout = rootView

    companion object {
        /**
         * Inflates without attaching so the parent sets only layout params; with attachToParent
         * true and a non-null parent, the view is then added to it.
         */
        @JvmStatic
        @JvmOverloads
        fun inflate(inflater: LayoutInflater, parent: ViewGroup? = null, attachToParent: Boolean = false) =
            bind(inflater.inflate(R.layout.view_holder_real_times_image_item, parent, false).also { if (attachToParent) parent?.addView(it) })

        /**
         * Fails at bind time if the root is not a LinearLayout or if either id is missing.
         */
        @JvmStatic
        fun bind(view: View) = ViewHolderRealTimesImageItemBinding(
            view as LinearLayout,
            view.requireViewById<ImageView>(R.id.realTimeDepartureImage),
            view.requireViewById<Button>(R.id.goToSiteButton),
        )
    }
}
