// View binding of res/layout/fragment_share.xml, written by hand in the form the generator gives.
package com.torravel.sandiegotrolleybus.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.viewbinding.ViewBinding
import com.google.android.material.button.MaterialButton
import com.torravel.sandiegotrolleybus.R

/**
 * Binds the share fragment, exposing its LinearLayout root and one MaterialButton, shareBt.
 */
class FragmentShareBinding private constructor(
    private val rootView: LinearLayout,
    val shareBt: MaterialButton,
) : ViewBinding {

    override fun getRoot(): LinearLayout = rootView

    companion object {
        /**
         * The view is created detached, and when attachToParent is true it is added as the
         * parent's last child through addView.
         */
        @JvmStatic
        @JvmOverloads
        fun inflate(inflater: LayoutInflater, parent: ViewGroup? = null, attachToParent: Boolean = false) =
            bind(inflater.inflate(R.layout.fragment_share, parent, false).also { if (attachToParent) parent?.addView(it) })

        /**
         * shareBt must be a MaterialButton, so a plain Button with that id fails the cast.
         */
        @JvmStatic
        fun bind(view: View) = FragmentShareBinding(
            view as LinearLayout,
            view.requireViewById<MaterialButton>(R.id.shareBt),
        )
    }
}
