// View binding of res/layout/activity_support.xml, written by hand in the form the generator gives.
package com.torravel.sandiegotrolleybus.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.viewbinding.ViewBinding
import com.google.android.material.card.MaterialCardView
import com.torravel.sandiegotrolleybus.R

/**
 * Binds the support screen: a toolbar, five option TextViews and two MaterialCardViews,
 * supportWhatsappCv and supportEmailCv. Each reference is fixed when bind runs, so a field keeps
 * pointing at the view found then even if the hierarchy changes later.
 */
class ActivitySupportBinding private constructor(
    private val rootView: LinearLayout,
    val toolbar: Toolbar,
    val firstOption: TextView,
    val secondOption: TextView,
    val thirdOption: TextView,
    val fourthOption: TextView,
    val fifthOption: TextView,
    val supportWhatsappCv: MaterialCardView,
    val supportEmailCv: MaterialCardView,
) : ViewBinding {

    override fun getRoot(): LinearLayout = rootView

    companion object {
        /**
         * inflate delegates to bind, so a view built either way goes through the same lookups.
         */
        @JvmStatic
        @JvmOverloads
        fun inflate(inflater: LayoutInflater, parent: ViewGroup? = null, attachToParent: Boolean = false) =
            bind(inflater.inflate(R.layout.activity_support, parent, false).also { if (attachToParent) parent?.addView(it) })

        /**
         * Eight lookups follow the root cast. The explicit type arguments set the class each view
         * must have, and any mismatch or absent id throws.
         */
        @JvmStatic
        fun bind(view: View) = ActivitySupportBinding(
            view as LinearLayout,
            view.requireViewById<Toolbar>(R.id.toolbar),
            view.requireViewById<TextView>(R.id.firstOption),
            view.requireViewById<TextView>(R.id.secondOption),
            view.requireViewById<TextView>(R.id.thirdOption),
            view.requireViewById<TextView>(R.id.fourthOption),
            view.requireViewById<TextView>(R.id.fifthOption),
            view.requireViewById<MaterialCardView>(R.id.supportWhatsappCv),
            view.requireViewById<MaterialCardView>(R.id.supportEmailCv),
        )
    }
}
