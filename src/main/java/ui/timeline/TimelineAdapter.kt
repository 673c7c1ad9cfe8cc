/*
 * Turns a list of timeline items into RecyclerView rows. getItemViewType maps each item to an int
 * code, onCreateViewHolder builds the holder for that code, and onBindViewHolder hands the item to
 * the holder's bind. The fixed-text rows share one text layout and get their text when created.
 * The departure rows get the configuration, icon renderer and clock, and the board-image row gets
 * the tap callback.
 */
package ui.timeline

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.transit.data.RouteIconRenderer
import app.transit.data.TransitConfigContext
import com.torravel.univ.R
import items.BaseItem
import items.EmptyItem
import items.ErrorItem
import items.FooterItem
import items.HeaderItem
import items.LoadingItem
import items.NoRealTimesItem
import items.NoScheduleItem
import items.RealTimeItem
import items.RealTimesImageItem
import items.ScheduledItem
import items.SeparatorItem
import time.TimeProvider
import ui.timeline.holders.EmptyViewHolder
import ui.timeline.holders.ErrorViewHolder
import ui.timeline.holders.FooterViewHolder
import ui.timeline.holders.HeaderViewHolder
import ui.timeline.holders.ItemViewHolder
import ui.timeline.holders.LoadingViewHolder
import ui.timeline.holders.NoRealTimesViewHolder
import ui.timeline.holders.NoScheduleViewHolder
import ui.timeline.holders.RealTimeItemViewHolder
import ui.timeline.holders.RealTimesImageViewHolder
import ui.timeline.holders.ScheduledItemViewHolder
import ui.timeline.holders.SeparatorViewHolder

/**
 * The rows of a stop's departures timeline, one holder per item type; the static rows are a text
 * row with their own text, or a progress row while loading.
 */
internal class TimelineAdapter(
    private val configurationsProvider: TransitConfigContext,
    private val iconRenderer: RouteIconRenderer,
    private val timeProvider: TimeProvider,
    private val onRealTimesImagePressed: (image: ByteArray) -> Unit,
) : RecyclerView.Adapter<ItemViewHolder>() {

    /**
     * Setting items replaces the whole list and redraws every row; nothing is diffed, so callers
     * pass the complete new list.
     */
    var items: List<BaseItem> = emptyList()
        @SuppressLint("NotifyDataSetChanged")
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    override fun getItemCount() = items.size

    /**
     * Object items are matched by equality, and the data-carrying items by type.
     */
    override fun getItemViewType(position: Int) = when (items[position]) {
        HeaderItem -> HEADER
        SeparatorItem -> SEPARATOR
        FooterItem -> FOOTER
        LoadingItem -> LOADING
        ErrorItem -> ERROR
        EmptyItem -> EMPTY
        NoRealTimesItem -> NO_REAL_TIMES
        NoScheduleItem -> NO_SCHEDULE
        is RealTimeItem -> REAL_TIME
        is ScheduledItem -> SCHEDULED
        is RealTimesImageItem -> REAL_TIMES_IMAGE
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        // Inflates without attaching, because RecyclerView attaches the holder's view itself.
        fun row(layout: Int): View = inflater.inflate(layout, parent, false)
        // Reuses the one text-row layout, casts its root to TextView and sets the fixed text once,
        // at creation.
        fun text(text: Int): View = row(R.layout.view_holder_timeline_text).also { (it as TextView).setText(text) }
        return when (viewType) {
            HEADER -> HeaderViewHolder(text(R.string.timeline_header))
            SEPARATOR -> SeparatorViewHolder(text(R.string.timeline_separator))
            FOOTER -> FooterViewHolder(text(R.string.timeline_footer))
            LOADING -> LoadingViewHolder(row(R.layout.view_holder_timeline_loading))
            ERROR -> ErrorViewHolder(text(R.string.timeline_error))
            EMPTY -> EmptyViewHolder(text(R.string.timeline_empty))
            NO_REAL_TIMES -> NoRealTimesViewHolder(text(R.string.timeline_no_real_times))
            NO_SCHEDULE -> NoScheduleViewHolder(text(R.string.timeline_no_schedule))
            REAL_TIME -> RealTimeItemViewHolder(
                row(R.layout.view_holder_real_time_item), configurationsProvider, iconRenderer, timeProvider
            )
            SCHEDULED -> ScheduledItemViewHolder(
                row(R.layout.view_holder_scheduled_time_item), configurationsProvider, iconRenderer
            )
            else -> RealTimesImageViewHolder(row(R.layout.view_holder_real_times_image_item), onRealTimesImagePressed)
        }
    }

    /**
     * Which holder receives which item is settled by getItemViewType, so each holder's bind gets
     * the item type it was built for.
     */
    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) = holder.bind(items[position])

    private companion object {
        // The codes only need to be distinct. They link getItemViewType to onCreateViewHolder, and
        // RecyclerView reuses a holder only for rows with the same code.
        const val HEADER = 0
        const val SEPARATOR = 1
        const val FOOTER = 2
        const val LOADING = 3
        const val ERROR = 4
        const val EMPTY = 5
        const val NO_REAL_TIMES = 6
        const val NO_SCHEDULE = 7
        const val REAL_TIME = 8
        const val SCHEDULED = 9
        const val REAL_TIMES_IMAGE = 10
    }
}
