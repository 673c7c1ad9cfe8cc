/*
 * Checks WeatherDataFormatter's output in each unit system and how RainViewHolder sizes its bar.
 * It uses Robolectric's resources but does not start the app.
 */
package weather

import android.view.LayoutInflater
import android.view.View
import app.weather.forecast.RainViewHolder
import com.torravel.weather.domain.entities.MinuteData
import com.torravel.weathersubmodule.R
import com.torravel.weathersubmodule.databinding.ListItemNextMinutesRainBinding
import com.torravel.weathersubmodule.domain.entities.Units
import com.torravel.weathersubmodule.lib.entities.WeatherDataFormatter
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import support.util.dpToPx
import java.time.Instant

/** Rules the weather jobs rest on: units, rain bars. */
@RunWith(RobolectricTestRunner::class)
class WeatherRulesTest {

    private val app get() = RuntimeEnvironment.getApplication()

    @Test
    fun formatterShowsForecastValuesInTheUsersUnits() = with(WeatherDataFormatter) {
        // 20.2 rounds to 20°, 20.0 becomes 68° in US units (20 × 9/5 + 32), and null gives "--".
        assertEquals(listOf("20°", "68°", "--"), listOf(tempFormatter(20.2, Units.SI), tempFormatter(20.0, Units.US), tempFormatter(null, Units.UK)))
        // 10 m/s is 36 km/h (× 3.6) and about 22.4 mph, shown as 22.
        assertEquals(listOf("10 m/s", "36 km/h", "22 mph"), listOf(Units.SI, Units.CA, Units.UK).map { windSpeedFormatter(10.0, it) })
        // 2.54 mm shows as 2.5 mm or as 0.10 in, and 0.6 shows as 60%.
        assertEquals(listOf("2.5 mm · 60%", "0.10 in · 60%"), listOf(Units.SI, Units.US).map { precipitation(2.54, 0.6, it) })
        assertEquals(listOf("W", "N"), listOf(windBearing(250.0), windBearing(350.0)))
        val time = Instant.parse("2026-12-17T23:05:00Z").epochSecond
        // 23:05 UTC is 15:05 in Los Angeles in December; US units use the 12-hour clock.
        assertEquals(listOf("3:05 PM", "15:05"), listOf(Units.US, Units.SI).map { toWallClockTime(time, "America/Los_Angeles", it) })
    }

    @Test
    fun rainBarHeightFollowsTheIntensityBetweenTheHoursExtremes() {
        val holder = RainViewHolder(ListItemNextMinutesRainBinding.inflate(LayoutInflater.from(app)))
        fun height(intensity: Double, lowest: Double, highest: Double): Int {
            holder.bind(MinuteData(0, intensity), 0, lowest, highest)
            return holder.itemView.requireViewById<View>(R.id.rainBar).layoutParams.height
        }
        // The bar runs from 4 dp at the hour's lowest intensity to 20 dp at its highest. For
        // example, 5 in a range of 0 to 10 is halfway, so 4 + 16 × 0.5 = 12 dp.
        assertEquals(app.dpToPx(12f), height(5.0, 0.0, 10.0))
        assertEquals(app.dpToPx(4f), height(1.0, 1.0, 5.0))
        assertEquals(app.dpToPx(20f), height(12.0, 0.0, 12.0))
        // Recycled for a dry minute, the bar is back to its lowest.
        assertEquals(app.dpToPx(4f), height(0.0, 0.0, 12.0))
    }
}
