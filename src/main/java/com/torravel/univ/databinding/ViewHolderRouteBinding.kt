// View binding of res/layout/view_holder_route.xml, written by hand in the form the generator gives.
package com.torravel.univ.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import com.torravel.univ.R

/**
 * The route row used by RouteHolder: humanIdText shows the route number on a background that
 * RouteHolder tints, and nameText shows the route name.
 */
class ViewHolderRouteBinding private constructor(
    private val rootView: LinearLayout,
    val humanIdText: TextView,
    val nameText: TextView,
) : ViewBinding {

    override fun getRoot(): LinearLayout = rootView

    companion object {
        /**
         * The parent is used for layout params only; the view is added to it afterwards when
         * attachToParent is true.
         */
        @JvmStatic
        @JvmOverloads
        fun inflate(inflater: LayoutInflater, parent: ViewGroup? = null, attachToParent: Boolean = false) =
            bind(inflater.inflate(R.layout.view_holder_route, parent, false).also { if (attachToParent) parent?.addView(it) })

        /**
         * Both lookups infer TextView from the constructor, and the root must be a LinearLayout or
         * the cast throws.
         */
        @JvmStatic
        fun bind(view: View) = ViewHolderRouteBinding(
            view as LinearLayout,
            view.requireViewById(R.id.humanIdText),
            view.requireViewById(R.id.nameText),
        )
    }
}
