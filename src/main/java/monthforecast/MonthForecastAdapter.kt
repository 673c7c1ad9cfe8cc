package monthforecast

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import com.torravel.weather.domain.entities.DayData
import com.torravel.weather.domain.entities.MonthForecastWeatherData
import com.torravel.weathersubmodule.R
import com.torravel.weathersubmodule.domain.entities.Units
import com.torravel.weathersubmodule.lib.entities.WeatherDataFormatter
import java.time.Instant
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import java.time.format.TextStyle
import java.time.temporal.WeekFields
import java.util.Locale

/**
 * The month forecast as a calendar of 7 columns: the month's name over a whole row, the weekday
 * initials, blank cells up to the first day, then one cell per day with its icon and max/min.
 */
class MonthForecastAdapter : RecyclerView.Adapter<MonthForecastAdapter.CellViewHolder>() {

    private class Cell(val text: String, val day: DayData? = null, val span: Int = 1)

    class CellViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val dayText: TextView = view.requireViewById(R.id.monthDayText)
        val icon: ImageView = view.requireViewById(R.id.monthDayIcon)
        val temps: TextView = view.requireViewById(R.id.monthDayTemps)
    }

    private val cells = mutableListOf<Cell>()
    private var units = Units.SI

    fun setData(data: MonthForecastWeatherData, units: Units) {
        this.units = units
        val zone = ZoneOffset.ofTotalSeconds(data.timeZoneOffsetSeconds)
        // Days start at local midnight; their date is read at noon, so a daylight-saving change
        // within the month does not move a day to the day before.
        val days = data.daysData.mapNotNull { day ->
            day.unixTime?.let { day to Instant.ofEpochSecond(it + 12 * 3600).atZone(zone).toLocalDate() }
        }
        cells.clear()
        days.firstOrNull()?.let { (_, first) ->
            val locale = Locale.getDefault()
            cells += Cell(first.format(DateTimeFormatter.ofPattern("LLLL yyyy", locale)), span = 7)
            val weekStart = WeekFields.of(locale).firstDayOfWeek
            repeat(7) { cells += Cell(weekStart.plus(it.toLong()).getDisplayName(TextStyle.NARROW, locale)) }
            repeat(Math.floorMod(first.dayOfWeek.value - weekStart.value, 7)) { cells += Cell("") }
        }
        days.forEach { (day, date) -> cells += Cell(date.dayOfMonth.toString(), day) }
        notifyDataSetChanged()
    }

    /** Span of the cell at [position] in a row of 7. */
    fun spanSizeAt(position: Int): Int = cells[position].span

    override fun getItemCount() = cells.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        CellViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.list_item_month_day, parent, false))

    override fun onBindViewHolder(holder: CellViewHolder, position: Int) {
        val cell = cells[position]
        holder.dayText.text = cell.text
        holder.icon.isVisible = cell.day != null
        holder.temps.isVisible = cell.day != null
        cell.day?.let { day ->
            holder.icon.setImageResource(WeatherDataFormatter.icon(day.iconId))
            holder.temps.text = holder.itemView.context.getString(
                R.string.month_day_temps,
                WeatherDataFormatter.tempFormatter(day.tempMax, units),
                WeatherDataFormatter.tempFormatter(day.tempMin, units),
            )
        }
    }
}
