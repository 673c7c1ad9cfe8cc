// View binding of res/layout/fragment_stop_favs_list.xml, written by hand in the form the generator gives.
package com.torravel.univ.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ProgressBar
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton
import com.google.android.material.textfield.MaterialAutoCompleteTextView
import com.google.android.material.textfield.TextInputLayout
import com.torravel.univ.R

/**
 * Binds the stop favorites list fragment under a FrameLayout root: favoritesRv, favAcet, editFab,
 * a progress bar, textInputLayout, noFavoritesHelpRootLl and oneFavoriteHelpRootLl. The two help
 * containers are typed LinearLayout, so the layout must keep them as LinearLayout or a subclass.
 */
class FragmentStopFavsListBinding private constructor(
    private val rootView: FrameLayout,
    val favoritesRv: RecyclerView,
    val favAcet: MaterialAutoCompleteTextView,
    val editFab: ExtendedFloatingActionButton,
    val progressBar: ProgressBar,
    val textInputLayout: TextInputLayout,
    val noFavoritesHelpRootLl: LinearLayout,
    val oneFavoriteHelpRootLl: LinearLayout,
) : ViewBinding {

    override fun getRoot(): FrameLayout = rootView

    companion object {
        /**
         * Inflation uses parent only for layout params. The view joins parent's hierarchy only
         * through the later addView, and only when attachToParent is true.
         */
        @JvmStatic
        @JvmOverloads
        fun inflate(inflater: LayoutInflater, parent: ViewGroup? = null, attachToParent: Boolean = false) =
            bind(inflater.inflate(R.layout.fragment_stop_favs_list, parent, false).also { if (attachToParent) parent?.addView(it) })

        /**
         * Seven lookups follow the root cast, each typed by the constructor parameter it fills.
         * The first id that is missing or of another class throws, and no binding is returned.
         */
        @JvmStatic
        fun bind(view: View) = FragmentStopFavsListBinding(
            view as FrameLayout,
            view.requireViewById(R.id.favoritesRv),
            view.requireViewById(R.id.favAcet),
            view.requireViewById(R.id.editFab),
            view.requireViewById(R.id.progressBar),
            view.requireViewById(R.id.textInputLayout),
            view.requireViewById(R.id.noFavoritesHelpRootLl),
            view.requireViewById(R.id.oneFavoriteHelpRootLl),
        )
    }
}
