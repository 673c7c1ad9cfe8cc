/*
 * Holds up to fourteen days of forecast and precomputes two bar heights per day, one scaled from
 * the maximum temperatures and one from the minimums. It passes them to `NextDayViewHolder` at
 * bind time. `updateData` replaces the days and both height lists together, so all three share
 * indices, then triggers a full refresh. Column width is set from `availableWidth` only when a
 * holder is created.
 */
package app.weather.forecast

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.torravel.weather.domain.entities.DayData
import com.torravel.weather.domain.entities.NextDaysData
import com.torravel.weathersubmodule.databinding.ListItemNextDaysBinding
import com.torravel.weathersubmodule.domain.entities.Units
import kotlin.math.roundToInt

class NextDaysAdapter: RecyclerView.Adapter<NextDayViewHolder>() {

    companion object {
        /**
         * The high range is 50–80 and the low range is 10–40, so every maximum bar is taller than
         * every minimum bar.
         */
        private const val HIGH_BAR_MIN_HEIGHT = 50
        private const val HIGH_BAR_MAX_HEIGHT = 80
        private const val LOW_BAR_MIN_HEIGHT = 10
        private const val LOW_BAR_MAX_HEIGHT = 40
    }

    private val days = mutableListOf<DayData>()
    private var timezone = ""
    private var units: Units = Units.SI
    /**
     * Defaults to 360 until `updateData` supplies a width; holders created earlier keep the width
     * they were built with.
     */
    private var availableWidth = 360
    private val barHeightsHigh = mutableListOf<Int>()
    private val barHeightsLow = mutableListOf<Int>()

    // Scales the values linearly into the range [minHeight, maxHeight].
    private fun computeBarHeights(
        values: List<Double>,
        maxHeight: Int,
        minHeight: Int
    ): List<Int> {
        // An empty forecast yields no heights, which also keeps the `!!` below from ever seeing
        // null.
        if (values.isEmpty()) {
            return emptyList()
        }
        val maxValue = values.maxOrNull()!!
        val minValue = values.minOrNull()!!
        val valueSpan = maxValue - minValue
        val rangeDelta = maxHeight - minHeight
        val heights = mutableListOf<Int>()
        for (v in values) {
            // `rangeDelta / valueSpan` is Int divided by Double, so no integer truncation happens.
            // For example, values [10, 15, 20] in 50–80 give a span of 10 and a factor of 3, so
            // the heights are 50, 65 and 80. When all values are equal the span is 0 and every bar
            // gets `minHeight` instead of a NaN.
            val offset = if (valueSpan == 0.0) 0.0 else ((v - minValue)) * (rangeDelta / valueSpan)
            heights.add((minHeight + offset).roundToInt())
        }
        return heights
    }

    /**
     * The index is valid for all three lists because `updateData` fills them to the same size.
     */
    override fun onBindViewHolder(holder: NextDayViewHolder, position: Int) {
        holder.bind(
            dayData = days[holder.adapterPosition],
            highBarHeight = barHeightsHigh[holder.adapterPosition],
            lowBarHeight = barHeightsLow[holder.adapterPosition],
            timezone = timezone,
            userUnits = units
        )
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NextDayViewHolder {
        val binding = ListItemNextDaysBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false
        )
        binding.root.layoutParams.apply {
            // Each column is one eighth of availableWidth, truncated (360 -> 45).
            width = (availableWidth / 8.0).toInt()
            binding.root.layoutParams = this
        }
        return NextDayViewHolder(binding)
    }

    override fun getItemCount(): Int =days.size

    fun updateData(data: NextDaysData?, timezone: String, units: Units, availableWidth: Int) {
        this.timezone = timezone
        this.units = units
        this.availableWidth = availableWidth
        this.days.clear()
        data?.let{
            // A null `data` or a null list leaves the adapter empty with a zero count; longer
            // lists are cut to fourteen days.
            days.addAll(it.list?.take(14) ?: listOf())
        }
        barHeightsHigh.clear()
        barHeightsLow.clear()
        // A missing maximum counts as 0.0 and takes part in the min/max scaling like any real
        // value.
        val bars: List<Double> = days.map { (it.tempMax ?: 0.0) }
        barHeightsHigh.addAll(
            computeBarHeights(bars, maxHeight = HIGH_BAR_MAX_HEIGHT, minHeight = HIGH_BAR_MIN_HEIGHT)
        )
        val lowBars: List<Double> = days.map { (it.tempMin ?: 0.0) }
        barHeightsLow.addAll(
            computeBarHeights(lowBars, maxHeight = LOW_BAR_MAX_HEIGHT, minHeight = LOW_BAR_MIN_HEIGHT)
        )
        // The whole list is replaced, so every row is rebound and no item-level diff is computed.
        notifyDataSetChanged()
    }
}
