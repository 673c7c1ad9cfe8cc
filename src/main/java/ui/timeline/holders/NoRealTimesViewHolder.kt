package ui.timeline.holders

import android.view.View
import items.BaseItem
import items.NoRealTimesItem

/**
 * The cast throws ClassCastException if the adapter passes another item type.
 */
internal class NoRealTimesViewHolder(itemView: View) : ItemViewHolder(itemView) {
    override fun bind(baseItem: BaseItem) {
        // Static layout: only the item type is checked.
        val item = baseItem as NoRealTimesItem
    }
}
