// View binding of res/layout/fragment_account.xml, written by hand in the form the generator gives.
package com.torravel.sandiegotrolleybus.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import com.google.android.material.button.MaterialButton
import com.google.android.material.navigation.NavigationView
import com.torravel.sandiegotrolleybus.R

/**
 * Binds the account fragment and nests AccountHeaderBinding for the header, so its views are
 * reached as header.userNameTv and so on. The other fields are the navigation view, the sign-out
 * button and the version text.
 */
class FragmentAccountBinding private constructor(
    private val rootView: LinearLayout,
    val header: AccountHeaderBinding,
    val navView: NavigationView,
    val signOutBt: MaterialButton,
    val versionTv: TextView,
) : ViewBinding {

    override fun getRoot(): LinearLayout = rootView

    companion object {
        @JvmStatic
        @JvmOverloads
        fun inflate(inflater: LayoutInflater, parent: ViewGroup? = null, attachToParent: Boolean = false) =
            bind(inflater.inflate(R.layout.fragment_account, parent, false).also { if (attachToParent) parent?.addView(it) })

        /**
         * The view with id header must itself be a MotionLayout, because AccountHeaderBinding.bind
         * casts it. That nested bind also requires all the header's children, so a broken header
         * fails this bind too.
         */
        @JvmStatic
        fun bind(view: View) = FragmentAccountBinding(
            view as LinearLayout,
            AccountHeaderBinding.bind(view.requireViewById(R.id.header)),
            view.requireViewById<NavigationView>(R.id.navView),
            view.requireViewById<MaterialButton>(R.id.signOutBt),
            view.requireViewById<TextView>(R.id.versionTv),
        )
    }
}
