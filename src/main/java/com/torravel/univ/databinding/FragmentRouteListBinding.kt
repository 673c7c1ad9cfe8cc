// View binding of res/layout/fragment_route_list.xml, written by hand in the form the generator gives.
package com.torravel.univ.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ProgressBar
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton
import com.google.android.material.textfield.MaterialAutoCompleteTextView
import com.google.android.material.textfield.TextInputLayout
import com.torravel.univ.R

/**
 * Binds the route list fragment in a FrameLayout root: a RecyclerView, a TextInputLayout, the
 * lineAcet autocomplete field, an extended searchFab and a progress bar.
 */
class FragmentRouteListBinding private constructor(
    private val rootView: FrameLayout,
    val recyclerView: RecyclerView,
    val textInputLayout: TextInputLayout,
    val searchFab: ExtendedFloatingActionButton,
    val lineAcet: MaterialAutoCompleteTextView,
    val progressBar: ProgressBar,
) : ViewBinding {

    /**
     * Returns the FrameLayout root, narrowed from ViewBinding's View.
     */
    override fun getRoot(): FrameLayout = rootView

    companion object {
        /**
         * The view is attached only after inflation, and bind receives the same view either way.
         */
        @JvmStatic
        @JvmOverloads
        fun inflate(inflater: LayoutInflater, parent: ViewGroup? = null, attachToParent: Boolean = false) =
            bind(inflater.inflate(R.layout.fragment_route_list, parent, false).also { if (attachToParent) parent?.addView(it) })

        /**
         * Five lookups run in constructor order. lineAcet must be a MaterialAutoCompleteTextView
         * and searchFab an ExtendedFloatingActionButton, matching the Material classes in the
         * layout, or the cast throws.
         */
        @JvmStatic
        fun bind(view: View) = FragmentRouteListBinding(
            view as FrameLayout,
            view.requireViewById(R.id.recyclerView),
            view.requireViewById(R.id.textInputLayout),
            view.requireViewById(R.id.searchFab),
            view.requireViewById(R.id.lineAcet),
            view.requireViewById(R.id.progressBar),
        )
    }
}
