/*
 * Fills a weather widget layout with the felt temperature, today's high and low, and an icon.
 * attach stores the layout, shows placeholder values and installs the click callback. render then
 * writes real values into the same four views. Because the layout field is lateinit, render and
 * resetViews work only after attach.
 */
package app.weather.forecast

import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.torravel.weather.domain.entities.WeatherData
import com.torravel.weathersubmodule.R
import com.torravel.weathersubmodule.domain.entities.Units
import com.torravel.weathersubmodule.lib.entities.WeatherDataFormatter

class WeatherWidgetBinder {
    private lateinit var weatherWidget: ConstraintLayout

    fun attach(weatherWidget: ConstraintLayout, onClick: () -> Unit) {
        this.weatherWidget = weatherWidget
        // Shows placeholder values until render is called.
        resetViews()
        weatherWidget.setOnClickListener { onClick() }
    }

    fun render(weatherData: WeatherData, userUnits: Units) {
        // requireViewById throws if an id is missing from the layout, so the layout must contain
        // all four views. A missing nowData or todayData passes null to the formatter instead of
        // skipping the view.
        weatherWidget.requireViewById<TextView>(R.id.weatherWidgetTemperatureText).text =
            WeatherDataFormatter.tempFormatter(weatherData.nowData?.feltTemperature, userUnits)

        weatherWidget.requireViewById<TextView>(R.id.tempMax).text =
            WeatherDataFormatter.tempFormatter(weatherData.todayData?.tempMax, userUnits)

        weatherWidget.requireViewById<TextView>(R.id.tempMin).text =
            WeatherDataFormatter.tempFormatter(weatherData.todayData?.tempMin, userUnits)

        weatherWidget.requireViewById<ImageView>(R.id.weatherWidgetImageView)
            .setImageResource(WeatherDataFormatter.icon(weatherData.todayData?.iconId))
    }

    fun resetViews() {
        // Null values with Units.SI produce the formatter's output for a missing value, whatever
        // units the user has chosen.
        weatherWidget.requireViewById<TextView>(R.id.weatherWidgetTemperatureText).text =
            WeatherDataFormatter.tempFormatter(null, Units.SI)

        weatherWidget.requireViewById<TextView>(R.id.tempMax).text =
            WeatherDataFormatter.tempFormatter(null, Units.SI)

        weatherWidget.requireViewById<TextView>(R.id.tempMin).text =
            WeatherDataFormatter.tempFormatter(null, Units.SI)

        weatherWidget.requireViewById<ImageView>(R.id.weatherWidgetImageView)
            .setImageResource(WeatherDataFormatter.icon(null))
    }
}
