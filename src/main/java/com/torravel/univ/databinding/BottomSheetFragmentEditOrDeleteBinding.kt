// View binding of res/layout/bottom_sheet_fragment_edit_or_delete.xml, written by hand in the form the generator gives.
package com.torravel.univ.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import com.torravel.univ.R

/**
 * Binds the edit-or-delete bottom sheet: infoTv, editRoot and deleteRoot, all three plain
 * TextViews under a LinearLayout root.
 */
class BottomSheetFragmentEditOrDeleteBinding private constructor(
    private val rootView: LinearLayout,
    val infoTv: TextView,
    val editRoot: TextView,
    val deleteRoot: TextView,
) : ViewBinding {

    override fun getRoot(): LinearLayout = rootView

    companion object {
        /**
         * With a parent given and attachToParent false, the returned root is unattached but
         * carries the parent's layout params.
         */
        @JvmStatic
        @JvmOverloads
        fun inflate(inflater: LayoutInflater, parent: ViewGroup? = null, attachToParent: Boolean = false) =
            bind(inflater.inflate(R.layout.bottom_sheet_fragment_edit_or_delete, parent, false).also { if (attachToParent) parent?.addView(it) })

        /**
         * Since editRoot and deleteRoot are typed TextView, the layout must use a TextView or a
         * subclass for them. A container layout with those ids fails the cast.
         */
        @JvmStatic
        fun bind(view: View) = BottomSheetFragmentEditOrDeleteBinding(
            view as LinearLayout,
            view.requireViewById(R.id.infoTv),
            view.requireViewById(R.id.editRoot),
            view.requireViewById(R.id.deleteRoot),
        )
    }
}
