// View binding of res/layout/account_header.xml, written by hand in the form the generator gives.
package com.torravel.sandiegotrolleybus.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.motion.widget.MotionLayout
import androidx.viewbinding.ViewBinding
import com.torravel.sandiegotrolleybus.R

/**
 * Holds direct references to the account header's views, all looked up once in bind. The root
 * MotionLayout is passed to the constructor twice, so rootView and motionLayout are the same
 * object.
 */
class AccountHeaderBinding private constructor(
    private val rootView: MotionLayout,
    val motionLayout: MotionLayout,
    val loadingPb: ProgressBar,
    val anonymousTv: TextView,
    val signInBt: Button,
    val userPhotoIv: ImageView,
    val userNameTv: TextView,
    val userEmailTv: TextView,
) : ViewBinding {

    override fun getRoot(): MotionLayout = rootView

    companion object {
        /**
         * Inflates with attachToParent false so that parent only supplies layout params, then adds
         * the view to parent when asked. A null parent leaves the view detached whatever the flag
         * says.
         */
        @JvmStatic
        @JvmOverloads
        fun inflate(inflater: LayoutInflater, parent: ViewGroup? = null, attachToParent: Boolean = false) =
            bind(inflater.inflate(R.layout.account_header, parent, false).also { if (attachToParent) parent?.addView(it) })

        /**
         * A root that is not a MotionLayout throws ClassCastException, and a missing id makes
         * requireViewById throw. A layout that drifts from these fields therefore fails here
         * rather than later.
         */
        @JvmStatic
        fun bind(view: View) = AccountHeaderBinding(
            view as MotionLayout,
            view,
            view.requireViewById<ProgressBar>(R.id.loadingPb),
            view.requireViewById<TextView>(R.id.anonymousTv),
            view.requireViewById<Button>(R.id.signInBt),
            view.requireViewById<ImageView>(R.id.userPhotoIv),
            view.requireViewById<TextView>(R.id.userNameTv),
            view.requireViewById<TextView>(R.id.userEmailTv),
        )
    }
}
