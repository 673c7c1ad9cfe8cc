// View binding of res/layout/view_holder_scheduled_time_item.xml, written by hand in the form the generator gives.
package com.torravel.univ.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import com.torravel.univ.R

/**
 * A scheduled-time row: the same route badge, number and headsign views as
 * ViewHolderRealTimeItemBinding, with one scheduledTime text in place of the three arrival pairs.
 */
class ViewHolderScheduledTimeItemBinding private constructor(
    private val rootView: LinearLayout,
    val routeLogo: FrameLayout,
    val routeHumanIdTv: TextView,
    val routeHeadsign: TextView,
    val scheduledTime: TextView,
) : ViewBinding {

    override fun getRoot(): LinearLayout = rootView

    companion object {
        /**
         * The parent is passed to the inflater for layout params only; the view is added to it
         * afterwards when attachToParent is true and the parent is not null.
         */
        @JvmStatic
        @JvmOverloads
        fun inflate(inflater: LayoutInflater, parent: ViewGroup? = null, attachToParent: Boolean = false) =
            bind(inflater.inflate(R.layout.view_holder_scheduled_time_item, parent, false).also { if (attachToParent) parent?.addView(it) })

        /**
         * The arguments match the constructor order, and a missing id or a root that is not a
         * LinearLayout fails here.
         */
        @JvmStatic
        fun bind(view: View) = ViewHolderScheduledTimeItemBinding(
            view as LinearLayout,
            view.requireViewById<FrameLayout>(R.id.routeLogo),
            view.requireViewById<TextView>(R.id.routeHumanIdTv),
            view.requireViewById<TextView>(R.id.routeHeadsign),
            view.requireViewById<TextView>(R.id.scheduledTime),
        )
    }
}
