package weather

import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import app.weather.forecast.RainViewHolder
import app.weather.map.MapEvent
import app.weather.map.MapPlaybackState
import app.weather.map.WeatherMapViewModel
import com.torravel.weather.domain.entities.MinuteData
import com.torravel.weathersubmodule.R
import com.torravel.weathersubmodule.databinding.ListItemNextMinutesRainBinding
import com.torravel.weathersubmodule.domain.entities.Units
import com.torravel.weathersubmodule.lib.entities.WeatherDataFormatter
import org.joda.time.DateTime
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import rating.AskRatingPreferences
import support.util.dpToPx
import time.TimeProvider
import weatherholder.WeatherHolderPresenter
import java.time.Duration
import java.time.Instant
import java.time.ZoneOffset

/** Rules the weather jobs rest on: units, rain bars, map playback, the rating prompt. */
@RunWith(RobolectricTestRunner::class)
class WeatherRulesTest {

    private val app get() = RuntimeEnvironment.getApplication()

    @Test
    fun formatterShowsForecastValuesInTheUsersUnits() = with(WeatherDataFormatter) {
        assertEquals(listOf("20°", "68°", "--"), listOf(tempFormatter(20.2, Units.SI), tempFormatter(20.0, Units.US), tempFormatter(null, Units.UK)))
        assertEquals(listOf("10 m/s", "36 km/h", "22 mph"), listOf(Units.SI, Units.CA, Units.UK).map { windSpeedFormatter(10.0, it) })
        assertEquals(listOf("2.5 mm · 60%", "0.10 in · 60%"), listOf(Units.SI, Units.US).map { precipitation(2.54, 0.6, it) })
        assertEquals(listOf("W", "N"), listOf(windBearing(250.0), windBearing(350.0)))
        val time = Instant.parse("2026-12-17T23:05:00Z").epochSecond
        assertEquals(listOf("3:05 PM", "15:05"), listOf(Units.US, Units.SI).map { toWallClockTime(time, "America/Los_Angeles", it) })
    }

    @Test
    fun rainBarHeightFollowsTheIntensityBetweenTheHoursExtremes() {
        val holder = RainViewHolder(ListItemNextMinutesRainBinding.inflate(LayoutInflater.from(app)))
        fun height(intensity: Double, lowest: Double, highest: Double): Int {
            holder.bind(MinuteData(0, intensity), 0, lowest, highest)
            return holder.itemView.requireViewById<View>(R.id.rainBar).layoutParams.height
        }
        assertEquals(app.dpToPx(12f), height(5.0, 0.0, 10.0))
        assertEquals(app.dpToPx(4f), height(1.0, 1.0, 5.0))
        assertEquals(app.dpToPx(20f), height(12.0, 0.0, 12.0))
    }

    @Test
    fun playTogglesTheMapPlaybackAndTheLayerButtonStopsIt() {
        val viewModel = WeatherMapViewModel(object : TimeProvider {
            override fun now() = Instant.parse("2026-12-17T14:25:00Z")
            override fun zone() = ZoneOffset.UTC
            override fun currentDate() = DateTime(0)
            override fun currentTimestamp() = 0L
        })
        fun state() = viewModel.state.value as MapPlaybackState.Data
        val base = Instant.parse("2026-12-17T12:00:00Z").epochSecond
        assertEquals(base, state().epochSecond)
        viewModel.onPlayerPressed()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertEquals(listOf(true, 3, base + 3 * 3600), state().run { listOf(isPlaying, step, epochSecond) })
        viewModel.onPlayerPressed()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4))
        assertEquals(listOf(false, 3), state().run { listOf(isPlaying, step) })
        viewModel.onPlayerPressed()
        assertTrue(state().isPlaying)
        viewModel.onStopPressed()
        assertFalse(state().isPlaying)
        assertEquals(MapEvent.ResetPlayback, viewModel.events.value?.consume())
    }

    @Test
    fun ratingIsAskedOnBackUntilAnsweredAndYesOpensTheStore() {
        val calls = mutableListOf<String>()
        val presenter = WeatherHolderPresenter(object : WeatherHolderPresenter.View {
            override fun finishScreen() { calls += "finish" }
            override fun showRatePrompt() { calls += "prompt" }
            override fun dismissRatePrompt() { calls += "store" }
        }, AskRatingPreferences(app.getSharedPreferences("rating", 0)))
        presenter.onBackPressed()
        presenter.onLater { presenter.onRateLaterPressed() }
        presenter.onBackPressed()
        presenter.onYes()
        presenter.onBackPressed()
        assertEquals(listOf("prompt", "finish", "prompt", "store", "finish"), calls)
    }
}
