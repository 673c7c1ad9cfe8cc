/*
 * Drives the weather screen, the weather map and the notification work through the app that
 * AppTest starts before each test, with the local backend answering its requests. A test signs in
 * where it needs data, starts a screen with startedBy and moves the main looper's clock with
 * idleFor, idleMainLooper or waitUntil until the replies are shown. It then reads the views, the
 * map's overlays and camera, WorkManager's records or the posted notification.
 */
package weather

import android.app.NotificationManager
import android.content.pm.PackageInfo
import android.view.View
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.testing.WorkManagerTestInitHelper
import app.weather.WeatherTileProvider
import app.weather.repo.WeatherRepository
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import com.alrofen.transit.shared.mvp.domain.entities.apps.CompanyApp
import com.android.internal.view.menu.MenuItemImpl
import com.google.android.gms.maps.model.TileProvider
import com.google.android.material.slider.Slider
import com.torravel.weathersubmodule.R
import com.torravel.weathersubmodule.domain.entities.MapLayerType
import com.torravel.weathersubmodule.lib.ui.MapsHolderActivity
import com.torravel.weathersubmodule.lib.ui.WeatherHolderActivity
import com.torravel.weathersubmodule.lib.work.WeatherNotificationWorker
import java.io.IOException
import okhttp3.OkHttpClient
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.loadKoinModules
import org.koin.dsl.module
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowPopupMenu
import org.robolectric.shadows.ShadowToast
import result.Success
import testing.AppTest
import java.util.concurrent.TimeUnit

/** The weather jobs as a user starts them: screen (J13), map (J14), notification (J15). */
@RunWith(RobolectricTestRunner::class)
class WeatherJobsTest : AppTest() {

    /**
     * Gives the info of the unique work enqueued under this name; single() fails the test when
     * there is none or more than one.
     */
    private fun notificationWork() =
        WorkManager.getInstance(app).getWorkInfosForUniqueWork("WeatherNotificationWorker").get().single()

    @Test
    fun weatherScreenShowsTheForecastAndAsksForARatingOnBack() {
        // AppTest signs out after every test, so each test starts signed out. Without this call
        // the forecast does not load, as the test expecting the error toast shows.
        signIn()
        val activity = startedBy<WeatherHolderActivity> { WeatherHolderActivity.start(it) }
        val temperature = activity.requireViewById<TextView>(R.id.nowTemperatureTv)
        // The formatter adds "°" only to a number and gives "--" for a missing value, so the wait
        // ends once a real temperature is shown.
        waitUntil("forecast shown") { temperature.text.endsWith("°") }
        // Two more seconds of looper clock let anything posted with a delay after the data arrives
        // run before the progress layer is checked.
        idleFor(2)
        assertFalse(activity.requireViewById<View>(R.id.progressLayerView).isShown)
        assertEquals("San Diego", activity.requireViewById<TextView>(R.id.nowLocationTv).text)
        assertTrue(activity.requireViewById<TextView>(R.id.nextMinutesSummaryTv).text.contains("rain", ignoreCase = true))
        assertEquals(24, activity.requireViewById<RecyclerView>(R.id.nextHoursRv).adapter!!.itemCount)
        assertEquals(14, activity.requireViewById<RecyclerView>(R.id.nextDaysRv).adapter!!.itemCount)
        assertTrue(activity.requireViewById<RecyclerView>(R.id.monthForecastRv).adapter!!.itemCount >= 1 + 7 + 28)
        // googleMapOf waits until the SupportMapFragment inside the screen's fragment hands out
        // its map. The camera must then be within 0.01 of latitude 32.72.
        val map = googleMapOf(activity.supportFragmentManager.findFragmentById(R.id.weather_container)!!, R.id.map_fragment)
        assertEquals(1, map.tileOverlays.size)
        assertEquals(32.72, map.cameraPosition.target.latitude, 0.01)

        // The notification is on until switched off: the screen scheduled its work.
        val switch = activity.requireViewById<CompoundButton>(R.id.notificationSwitch)
        assertTrue(switch.isChecked)
        assertEquals(WorkInfo.State.ENQUEUED, notificationWork().state)
        // Switching off cancels the work. idleMainLooper lets whatever the click posted to the
        // main thread run before the state is read again.
        switch.performClick()
        idleMainLooper()
        assertEquals(WorkInfo.State.CANCELLED, notificationWork().state)

        // The weather app installed without a launcher screen: nothing to open.
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = CompanyApp.KissWeather.packageName })
        activity.requireViewById<View>(R.id.nowOpenAppView).performClick()
        // This is read from this activity, not from app, so only a start by this screen counts;
        // the package installed above has no activity to launch.
        assertNull(shadowOf(activity).nextStartedActivity)

        activity.onBackPressed()
        idleMainLooper()
        // The cast fails the test if the back press showed no dialog or a dialog of another kind.
        val prompt = ShadowDialog.getLatestDialog() as MaterialDialog
        assertTrue(prompt.isShowing)
        prompt.getActionButton(WhichButton.NEUTRAL).performClick()
        assertTrue(activity.isFinishing)
    }

    /**
     * Without signing in, the forecast fails to load: the screen shows the app's error message as
     * a toast, then closes.
     */
    @Test
    fun weatherScreenClosesWithAMessageWhenTheForecastCannotLoad() {
        val activity = startedBy<WeatherHolderActivity> { WeatherHolderActivity.start(it) }
        waitUntil("error shown") { ShadowToast.getTextOfLatestToast() != null }
        assertEquals(app.getString(R.string.error_message), ShadowToast.getTextOfLatestToast())
        idleFor(1)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun weatherScreenShowsAForecastOfFewerMinutes() {
        signIn()
        val forecasts = koinGet<WeatherRepository>()
        // override = true replaces the app's definition. It is loaded before the screen starts, so
        // the screen resolves this one.
        loadKoinModules(module(override = true) {
            single<WeatherRepository> {
                object : WeatherRepository by forecasts {
                    /**
                     * Fetches the real forecast and keeps only its first 30 minute entries. A
                     * reply that is not Success, or a null minute list, fails the test.
                     */
                    override suspend fun fetchWeatherData() = (forecasts.fetchWeatherData() as Success).value.let {
                        Success(it.copy(nextMinutesData = it.nextMinutesData!!.copy(list = it.nextMinutesData!!.list!!.take(30))))
                    }
                }
            }
        })
        val activity = startedBy<WeatherHolderActivity> { WeatherHolderActivity.start(it) }
        waitUntil("forecast shown") { activity.requireViewById<TextView>(R.id.nowTemperatureTv).text.endsWith("°") }
        // With 30 minutes of data, the 15-minute label shows a clock time and the 45-minute label,
        // beyond the data, shows "--".
        assertTrue(activity.requireViewById<TextView>(R.id.nextMinutesTime15Tv).text.contains(":"))
        assertEquals("--", activity.requireViewById<TextView>(R.id.nextMinutesTime45Tv).text.toString())
    }

    @Test
    fun tileRequestFailingOfflineGivesNoTile() {
        signIn()
        // Every request through this client throws IOException in its interceptor before reaching
        // the network, as when the device is offline.
        val offline = OkHttpClient.Builder().addInterceptor { throw IOException("offline") }.build()
        val tiles = WeatherTileProvider(offline, MapLayerType.WindSpeedAndDirection, 0, koinGet(), "app")
        assertSame(TileProvider.NO_TILE, tiles.getTile(22, 52, 7))
    }

    @Test
    fun weatherMapSwitchesLayersPlaysAndZooms() {
        signIn()
        val activity = startedBy<MapsHolderActivity> { MapsHolderActivity.start(it, "32.72", "-117.16") }
        val map = googleMapOf(activity.supportFragmentManager.findFragmentById(R.id.maps_container)!!, R.id.map)
        idleMainLooper()
        val toolbar = activity.requireViewById<Toolbar>(R.id.toolbar)
        assertEquals("Precipitation", toolbar.title)
        // The default layer's provider fetches a real tile from the local backend; 22, 52 and 7
        // are the tile's x, y and zoom.
        assertTrue(map.tileOverlays.single().tileProvider.getTile(22, 52, 7)!!.data!!.isNotEmpty())

        activity.requireViewById<View>(R.id.layerButton).performClick()
        idleMainLooper()
        (ShadowPopupMenu.getLatestPopupMenu().menu.getItem(1) as MenuItemImpl).invoke()
        idleMainLooper()
        // The popup item at index 1 was invoked as a tap would invoke it. The title becomes Wind,
        // and the single overlay is replaced rather than joined by a second.
        assertEquals("Wind", toolbar.title)
        assertEquals(1, map.tileOverlays.size)

        val slider = activity.requireViewById<Slider>(R.id.sliderTime)
        val play = activity.requireViewById<ImageView>(R.id.fabPlayer)
        play.performClick()
        idleFor(2)
        // Two seconds of playing move the slider to 3 and switch the button to the pause icon;
        // createdFromResId tells which drawable the button shows.
        assertEquals(3f, slider.value)
        assertEquals(R.drawable.ic_pause, shadowOf(play.drawable).createdFromResId)
        play.performClick()
        idleFor(4)
        assertEquals(3f, slider.value)
        assertEquals(R.drawable.ic_play, shadowOf(play.drawable).createdFromResId)
        // Played again from the start, then stopped by the layer button.
        play.performClick()
        idleFor(2)
        assertEquals(R.drawable.ic_pause, shadowOf(play.drawable).createdFromResId)
        activity.requireViewById<View>(R.id.layerButton).performClick()
        idleFor(4)
        // The layer button stopped the playing: after four more seconds the slider rests at 3 and
        // the icon is play again.
        assertEquals(3f, slider.value)
        assertEquals(R.drawable.ic_play, shadowOf(play.drawable).createdFromResId)

        activity.requireViewById<View>(R.id.zoomInButton).performClick()
        assertEquals(8f, map.cameraPosition.zoom)
        repeat(4) { activity.requireViewById<View>(R.id.zoomOutButton).performClick() }
        // Each tap moves the zoom one level: zooming in gives 8, and four taps out give 4, where
        // the zoom-out button is turned off.
        assertEquals(4f, map.cameraPosition.zoom)
        assertFalse(activity.requireViewById<View>(R.id.zoomOutButton).isEnabled)
    }

    @Test
    fun notificationWorkRunsEveryThreeHoursAndPostsTheWeather() {
        signIn()
        WeatherNotificationWorker.schedule(app, "San Diego")
        val work = notificationWork()
        assertEquals(TimeUnit.HOURS.toMillis(3), work.periodicityInfo!!.repeatIntervalMillis)
        // The test driver marks the work's constraints and its period delay as met, so the test
        // WorkManager runs it now instead of after three hours.
        WorkManagerTestInitHelper.getTestDriver(app)!!.run {
            setAllConstraintsMet(work.id)
            setPeriodDelayMet(work.id)
        }
        val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))
        waitUntil("notification posted") { notifications.getNotification(2019) != null }
        val notification = notifications.getNotification(2019)
        assertTrue(app.resources.getResourceEntryName(notification.smallIcon.resId).matches(Regex("weather_tm?\\d+")))
        assertEquals(WeatherHolderActivity::class.java.name, shadowOf(notification.contentIntent).savedIntent.component!!.className)
    }
}
