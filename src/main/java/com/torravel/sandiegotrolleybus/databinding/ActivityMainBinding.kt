// View binding of res/layout/activity_main.xml, written by hand in the form the generator gives.
package com.torravel.sandiegotrolleybus.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewbinding.ViewBinding
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.torravel.sandiegotrolleybus.R

/**
 * Gives the main activity its ConstraintLayout root, the container and adContainer FrameLayouts
 * and the bottom navigation bar. rootCl is the root itself, passed twice by bind.
 */
class ActivityMainBinding private constructor(
    private val rootView: ConstraintLayout,
    val rootCl: ConstraintLayout,
    val container: FrameLayout,
    val adContainer: FrameLayout,
    val bottomBar: BottomNavigationView,
) : ViewBinding {

    /**
     * Overrides ViewBinding.getRoot with the narrower ConstraintLayout type, so callers need no
     * cast.
     */
    override fun getRoot(): ConstraintLayout = rootView

    companion object {
        @JvmStatic
        @JvmOverloads
        fun inflate(inflater: LayoutInflater, parent: ViewGroup? = null, attachToParent: Boolean = false) =
            bind(inflater.inflate(R.layout.activity_main, parent, false).also { if (attachToParent) parent?.addView(it) })

        /**
         * Each requireViewById call searches the root's hierarchy for the id and throws when it is
         * absent. The type argument adds a cast that fails on a view of another class.
         */
        @JvmStatic
        fun bind(view: View) = ActivityMainBinding(
            view as ConstraintLayout,
            view,
            view.requireViewById<FrameLayout>(R.id.container),
            view.requireViewById<FrameLayout>(R.id.adContainer),
            view.requireViewById<BottomNavigationView>(R.id.bottomBar),
        )
    }
}
