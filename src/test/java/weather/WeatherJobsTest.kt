package weather

import android.app.Activity
import android.app.NotificationManager
import android.os.Looper
import android.view.View
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.testing.WorkManagerTestInitHelper
import app.weather.forecast.WeatherWidgetBinder
import app.weather.map.WeatherMiniWidgetViewModel
import auth.Authenticator
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import com.android.internal.view.menu.MenuItemImpl
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.material.slider.Slider
import com.torravel.weathersubmodule.R
import com.torravel.weathersubmodule.lib.ui.MapsHolderActivity
import com.torravel.weathersubmodule.lib.ui.WeatherHolderActivity
import com.torravel.weathersubmodule.lib.work.WeatherNotificationWorker
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowPopupMenu
import org.robolectric.shadows.ShadowToast
import result.Success
import testing.AppTest
import java.time.Duration
import java.util.concurrent.TimeUnit

/** The weather jobs as a user starts them: screen (J13), map (J14), notification (J15), home mini widget. */
@RunWith(RobolectricTestRunner::class)
class WeatherJobsTest : AppTest() {

    private val app get() = RuntimeEnvironment.getApplication()

    private fun signIn() = runBlocking { koinGet<Authenticator>().signInAnonymously() as Success }

    private fun idleFor(seconds: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

    private fun awaitTrue(what: String, check: () -> Boolean) {
        repeat(300) {
            idleMainLooper()
            if (check()) return
            Thread.sleep(20)
        }
        fail(what)
    }

    /** Starts A from a screen of the app, as the app's callers do. */
    private inline fun <reified A : Activity> startedActivity(start: (AppCompatActivity) -> Unit): A {
        val caller = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        start(caller)
        return Robolectric.buildActivity(A::class.java, shadowOf(caller).nextStartedActivity).setup().get()
    }

    private fun mapIn(fragment: Fragment, id: Int): GoogleMap {
        var map: GoogleMap? = null
        (fragment.childFragmentManager.findFragmentById(id) as SupportMapFragment).getMapAsync { map = it }
        idleMainLooper()
        return map!!
    }

    private fun notificationWork() =
        WorkManager.getInstance(app).getWorkInfosForUniqueWork("WeatherNotificationWorker").get().single()

    @Test
    fun weatherScreenShowsTheForecastAndAsksForARatingOnBack() {
        signIn()
        val activity = startedActivity<WeatherHolderActivity> { WeatherHolderActivity.start(it) }
        val temperature = activity.requireViewById<TextView>(R.id.nowTemperatureTv)
        awaitTrue("forecast shown") { temperature.text.endsWith("°") }
        idleFor(2)
        assertFalse(activity.requireViewById<View>(R.id.progressLayerView).isShown)
        assertEquals("San Diego", activity.requireViewById<TextView>(R.id.nowLocationTv).text)
        assertTrue(activity.requireViewById<TextView>(R.id.nextMinutesSummaryTv).text.contains("rain", ignoreCase = true))
        assertEquals(24, activity.requireViewById<RecyclerView>(R.id.nextHoursRv).adapter!!.itemCount)
        assertEquals(14, activity.requireViewById<RecyclerView>(R.id.nextDaysRv).adapter!!.itemCount)
        assertTrue(activity.requireViewById<RecyclerView>(R.id.monthForecastRv).adapter!!.itemCount >= 1 + 7 + 28)
        val map = mapIn(activity.supportFragmentManager.findFragmentById(R.id.weather_container)!!, R.id.map_fragment)
        assertEquals(1, map.tileOverlays.size)
        assertEquals(32.72, map.cameraPosition.target.latitude, 0.01)

        // The notification is on until switched off: the screen scheduled its work.
        val switch = activity.requireViewById<CompoundButton>(R.id.notificationSwitch)
        assertTrue(switch.isChecked)
        assertEquals(WorkInfo.State.ENQUEUED, notificationWork().state)
        switch.performClick()
        idleMainLooper()
        assertEquals(WorkInfo.State.CANCELLED, notificationWork().state)

        activity.onBackPressed()
        idleMainLooper()
        val prompt = ShadowDialog.getLatestDialog() as MaterialDialog
        assertTrue(prompt.isShowing)
        prompt.getActionButton(WhichButton.NEUTRAL).performClick()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun weatherScreenClosesWithAMessageWhenTheForecastCannotLoad() {
        val activity = startedActivity<WeatherHolderActivity> { WeatherHolderActivity.start(it) }
        awaitTrue("error shown") { ShadowToast.getTextOfLatestToast() != null }
        assertEquals(app.getString(R.string.error_message), ShadowToast.getTextOfLatestToast())
        idleFor(1)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun weatherMapSwitchesLayersPlaysAndZooms() {
        signIn()
        val activity = startedActivity<MapsHolderActivity> { MapsHolderActivity.start(it, "32.72", "-117.16") }
        val map = mapIn(activity.supportFragmentManager.findFragmentById(R.id.maps_container)!!, R.id.map)
        idleMainLooper()
        val toolbar = activity.requireViewById<Toolbar>(R.id.toolbar)
        assertEquals("Precipitation", toolbar.title)
        assertTrue(map.tileOverlays.single().tileProvider.getTile(22, 52, 7)!!.data!!.isNotEmpty())

        activity.requireViewById<View>(R.id.layerButton).performClick()
        idleMainLooper()
        (ShadowPopupMenu.getLatestPopupMenu().menu.getItem(1) as MenuItemImpl).invoke()
        idleMainLooper()
        assertEquals("Wind", toolbar.title)
        assertEquals(1, map.tileOverlays.size)

        val slider = activity.requireViewById<Slider>(R.id.sliderTime)
        val play = activity.requireViewById<ImageView>(R.id.fabPlayer)
        play.performClick()
        idleFor(2)
        assertEquals(3f, slider.value)
        assertEquals(R.drawable.ic_pause, shadowOf(play.drawable).createdFromResId)
        play.performClick()
        idleFor(4)
        assertEquals(3f, slider.value)
        assertEquals(R.drawable.ic_play, shadowOf(play.drawable).createdFromResId)

        activity.requireViewById<View>(R.id.zoomInButton).performClick()
        assertEquals(8f, map.cameraPosition.zoom)
        repeat(4) { activity.requireViewById<View>(R.id.zoomOutButton).performClick() }
        assertEquals(4f, map.cameraPosition.zoom)
        assertFalse(activity.requireViewById<View>(R.id.zoomOutButton).isEnabled)
    }

    @Test
    fun notificationWorkRunsEveryThreeHoursAndPostsTheWeather() {
        signIn()
        WeatherNotificationWorker.schedule(app, "San Diego")
        val work = notificationWork()
        assertEquals(TimeUnit.HOURS.toMillis(3), work.periodicityInfo!!.repeatIntervalMillis)
        WorkManagerTestInitHelper.getTestDriver(app)!!.run {
            setAllConstraintsMet(work.id)
            setPeriodDelayMet(work.id)
        }
        val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))
        awaitTrue("notification posted") { notifications.getNotification(2019) != null }
        val notification = notifications.getNotification(2019)
        assertTrue(app.resources.getResourceEntryName(notification.smallIcon.resId).matches(Regex("weather_tm?\\d+")))
        assertEquals(WeatherHolderActivity::class.java.name, shadowOf(notification.contentIntent).savedIntent.component!!.className)
    }

    @Test
    fun homeMiniWidgetShowsTodaysWeatherAndOpensTheScreen() {
        signIn()
        val widget = ConstraintLayout(app).apply {
            listOf(R.id.weatherWidgetTemperatureText, R.id.tempMax, R.id.tempMin).forEach { addView(TextView(app).also { v -> v.id = it }) }
            addView(ImageView(app).also { it.id = R.id.weatherWidgetImageView })
        }
        var opened = false
        val binder = WeatherWidgetBinder().apply { attach(widget) { opened = true } }
        val tempMax = widget.requireViewById<TextView>(R.id.tempMax)
        assertEquals("--", tempMax.text)

        val state = koinGet<WeatherMiniWidgetViewModel>().getUiState()
        awaitTrue("weather loaded") { state.value is WeatherMiniWidgetViewModel.UiState.Success }
        (state.value as WeatherMiniWidgetViewModel.UiState.Success).let { binder.render(it.weatherData, it.userUnits) }
        assertTrue(tempMax.text.endsWith("°"))
        widget.performClick()
        assertTrue(opened)
    }
}
