/*
 * Gets the adapter of the dialog's list view, or null when either is absent.
 */
package listadapter

import androidx.recyclerview.widget.RecyclerView
import com.afollestad.materialdialogs.MaterialDialog

fun MaterialDialog.getListAdapter(): RecyclerView.Adapter<*>? = view.contentLayout.recyclerView?.adapter
