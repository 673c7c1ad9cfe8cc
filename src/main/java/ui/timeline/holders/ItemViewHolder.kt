/*
 * Base holder type whose bind fills a recycled row from one BaseItem.
 */
package ui.timeline.holders

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import items.BaseItem

internal abstract class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    abstract fun bind(baseItem: BaseItem)
}
