/*
 * Feeds a horizontal strip of next-minutes rain bars, with a spacer cell after each bar. setData
 * rebuilds the item list and stores the strip width and the intensity range. getItemViewType
 * reports 0 for spacers and 1 for bars, and onCreateViewHolder picks the layout from that type and
 * gives every cell the same share of the width. onBindViewHolder passes the stored range to each
 * bar, so holders use the values from the latest setData call when they are created or bound.
 */
package app.weather.forecast

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import com.torravel.weather.domain.entities.MinuteData
import com.torravel.weather.domain.entities.NextMinutesData
import com.torravel.weathersubmodule.databinding.ListItemNextMinutesRainBinding
import com.torravel.weathersubmodule.databinding.ListItemNextMinutesRainSpacerBinding

class NextMinutesRainAdapter() :
    RecyclerView.Adapter<NextMinutesRainAdapter.NextMinutesViewHolder>() {
    /**
     * Flat list of bars and spacers in display order; adapter positions index straight into it.
     */
    private val items = mutableListOf<NextMinutesItem>()
    /**
     * Width shared out among cells in onCreateViewHolder; 360 holds until setData supplies a
     * value.
     */
    private var totalWidth = 360
    /**
     * Range passed to every RainViewHolder.bind, replaced only when setData gets at least 60
     * minutes; the placeholder branch keeps the previous range.
     */
    private var referenceIntensity = 10.0
    private var minIntensity = 0.0

    abstract class NextMinutesViewHolder(view: View) : RecyclerView.ViewHolder(view)

    override fun onBindViewHolder(holder: NextMinutesViewHolder, position: Int) {
        when (holder) {
            is RainViewHolder -> {
                // The cast holds because only RainData items report type 1, the type that creates
                // a RainViewHolder.
                val item = items[holder.bindingAdapterPosition] as NextMinutesItem.RainData
                holder.bind(item.minuteData, item.ordinal, minIntensity, referenceIntensity)
            }

            is SpacerViewHolder -> {
                holder.bind()
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NextMinutesViewHolder {
        val binding: ViewBinding = when (viewType) {
            0 -> {
                ListItemNextMinutesRainSpacerBinding.inflate(
                    LayoutInflater.from(parent.context),
                    parent,
                    false,
                )
            }

            else -> {
                ListItemNextMinutesRainBinding.inflate(
                    LayoutInflater.from(parent.context),
                    parent,
                    false,
                )
            }
        }

        with(binding.root) {
            // The width is split into 121 equal shares and truncated, e.g. 360 / 121 = 2.97, so
            // each cell gets 2. The 121 matches the placeholder list of 60 bars, 60 spacers and
            // one extra bar.
            val width = (totalWidth.toFloat() / 121).toInt()
            val params = layoutParams
            params.width = width
            layoutParams = params
        }

        return when (viewType) {
            0 -> {
                SpacerViewHolder(binding as ListItemNextMinutesRainSpacerBinding)
            }

            else -> {
                RainViewHolder(binding as ListItemNextMinutesRainBinding)
            }
        }
    }

    override fun getItemCount() = items.size

    override fun getItemViewType(position: Int): Int = items[position].type

    fun setData(data: NextMinutesData?, width: Int) {
        totalWidth = width
        items.clear()
        val list = data?.list

        // A list with fewer than 60 entries is treated like null data and goes to the placeholder
        // branch.
        if (list != null && list.size >= 60) {
            // Referencia máxima y mínima
            referenceIntensity = list.map { it.precipIntensity ?: 0.0 }.maxOrNull() ?: 10.0
            // The list's maximum goes to referenceIntensity and its minimum to minIntensity. Null
            // intensities count as 0.0.
            minIntensity = list.map { it.precipIntensity ?: 0.0 }.minOrNull() ?: 0.0

            // Un elemento por minuto, cada uno seguido de un spacer
            list.forEachIndexed { index, minuteData ->
                items.add(NextMinutesItem.RainData(minuteData, index))
                // After the reverse below, a 60-entry list gives 120 items that start with a
                // spacer and end with the bar for minute 0.
                items.add(NextMinutesItem.SpacerItem)
            }

            // Orden invertido
            items.reverse()
            notifyDataSetChanged()
        } else {
            // Datos nulos o insuficientes → dummies
            repeat(60) {
                // Placeholder bars carry null data, which RainViewHolder draws at the dry 4 dp
                // height; their ordinals run 0 to 60, and this list is not reversed.
                items.add(NextMinutesItem.RainData(null, it))
                items.add(NextMinutesItem.SpacerItem)
            }
            // Agregar un elemento extra al final
            items.add(NextMinutesItem.RainData(null, 60))
            notifyDataSetChanged()
        }
    }

    sealed class NextMinutesItem(val type: Int) {
        object SpacerItem : NextMinutesItem(type = 0)

        data class RainData(val minuteData: MinuteData?, val ordinal: Int) :
            NextMinutesItem(type = 1)
    }
}
