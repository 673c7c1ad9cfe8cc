// View binding of res/layout/activity_nctd_bus_section.xml, written by hand in the form the generator gives.
package com.torravel.sandiegotrolleybus.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.appcompat.widget.Toolbar
import androidx.viewbinding.ViewBinding
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.torravel.sandiegotrolleybus.R

/**
 * Binds the NCTD bus section screen: toolbar and bottomNav inside a LinearLayout root. Unlike the
 * MTS section bindings, the navigation id and field are named bottomNav.
 */
class ActivityNctdBusSectionBinding private constructor(
    private val rootView: LinearLayout,
    val toolbar: Toolbar,
    val bottomNav: BottomNavigationView,
) : ViewBinding {

    override fun getRoot(): LinearLayout = rootView

    companion object {
        /**
         * Passing a parent while leaving attachToParent false returns a detached view that still
         * carries layout params built for that parent.
         */
        @JvmStatic
        @JvmOverloads
        fun inflate(inflater: LayoutInflater, parent: ViewGroup? = null, attachToParent: Boolean = false) =
            bind(inflater.inflate(R.layout.activity_nctd_bus_section, parent, false).also { if (attachToParent) parent?.addView(it) })

        /**
         * Lookups run in constructor order, and the first missing id throws and stops the bind.
         */
        @JvmStatic
        fun bind(view: View) = ActivityNctdBusSectionBinding(
            view as LinearLayout,
            view.requireViewById(R.id.toolbar),
            view.requireViewById(R.id.bottomNav),
        )
    }
}
