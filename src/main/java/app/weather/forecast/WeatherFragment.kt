/*
 * Shows a weather detail screen: current conditions, the next minutes, hours and days, today, a
 * month grid and a small map with a precipitation tile overlay. Three streams from
 * WeatherViewModel drive the screen: a UI state that fills every section, a one-shot map command
 * and a notification state that toggles a switch and the background worker, plus an event flow for
 * snackbars and a help dialog. The view binding exists only between onCreateView and
 * onDestroyView, and every bind helper reaches it through requireBinding. User actions go to the
 * view model, which then emits new state.
 */
package app.weather.forecast

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import com.torravel.weather.domain.entities.MonthForecastWeatherData
import com.torravel.weather.domain.entities.WeatherData
import com.torravel.weathersubmodule.R
import com.torravel.weathersubmodule.databinding.FragmentWeatherBinding
import com.torravel.weathersubmodule.domain.entities.MapLayerType
import com.torravel.weathersubmodule.domain.entities.Units
import com.torravel.weathersubmodule.lib.entities.WeatherDataFormatter
import com.torravel.weathersubmodule.lib.ui.MapsHolderActivity
import com.torravel.weathersubmodule.lib.work.WeatherNotificationWorker
import com.alrofen.transit.shared.mvp.domain.entities.apps.CompanyApp
import com.alrofen.transit.shared.mvp.domain.entities.exhaustive
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.TileOverlayOptions
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.snackbar.Snackbar
import app.viewmodel.EventObserver
import support.util.dpToPx
import support.util.hideView
import support.util.observeInLifecycle
import support.util.openApp
import support.util.showView
import kotlinx.coroutines.flow.onEach
import monthforecast.MonthForecastAdapter
import okhttp3.OkHttpClient
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.qualifier.named
import auth.Authenticator
import time.TimeProvider
import shared.R as SharedR
import app.weather.WeatherTileProvider
import app.weather.map.MapCommand
import app.weather.map.NotificationState
import app.weather.map.WeatherViewModel
import app.weather.map.WidgetActionState
import app.weather.map.WidgetDetailState

/**
 * The view model and the Koin injections are resolved lazily on first access, so nothing is
 * created until onViewCreated touches them.
 */
class WeatherFragment() : Fragment() {

    /**
     * This qualified client is used only by the map's tile provider in onViewCreated.
     */
    private val okHttpClient: OkHttpClient by inject(named("weather_tiles_client"))
    private val timeSource: TimeProvider by inject()
    private val authenticator: Authenticator by inject()
    /**
     * It is passed with the authenticator to WeatherTileProvider so the provider can request
     * tiles.
     */
    private val weatherAppId: String by inject(named("weather_app_id"))
    private val viewModel: WeatherViewModel by viewModel()
    /**
     * The adapters are fields and not view-bound. They outlive onDestroyView and are reattached to
     * new RecyclerViews each time onViewCreated runs.
     */
    private val hourlyAdapter: NextHoursAdapter by lazy { NextHoursAdapter() }
    private val dailyAdapter: NextDaysAdapter by lazy { NextDaysAdapter() }
    private val monthForecastAdapter: MonthForecastAdapter by lazy { MonthForecastAdapter() }
    private val minutesAdapter: NextMinutesRainAdapter by lazy { NextMinutesRainAdapter() }

    /**
     * This stays null until getMapAsync delivers the map, so moveCameraTo does nothing before
     * then.
     */
    private var googleMap: GoogleMap? = null
    /**
     * It is set in onCreateView and cleared in onDestroyView.
     */
    private var binding: FragmentWeatherBinding? = null

    /**
     * Throws if read while no view exists, so delayed callbacks must use binding instead.
     */
    private val requireBinding get() = binding!!

    /**
     * The overlay hides one second after a Success. The callback reads binding and not
     * requireBinding, so if the view is destroyed within that second the hide is skipped and does
     * not crash.
     */
    private fun scheduleProgressHide() {
        requireBinding.progressLayerView.postDelayed({
            binding?.run {
                progressLayerView.hideView()
                weatherProgressPb.hideView()
            }
        }, 1_000)
    }

    /**
     * The location label is set first, then each section is filled from the same data and units.
     * The helpers do not depend on one another's results.
     */
    private fun bindWeather(weatherData: WeatherData, locationName: String, uiUnits: Units) {
        requireBinding.includedNow.nowLocationTv.text = locationName
        bindNow(weatherData, uiUnits)
        bindNextMinutes(weatherData, uiUnits)
        bindToday(weatherData, uiUnits)
        bindNextHours(weatherData, uiUnits)
        bindNextDays(weatherData, uiUnits)
    }

    /**
     * Centres the map on the forecast coordinates at zoom level 7 with no animation.
     */
    private fun moveCameraTo(weatherData: WeatherData) {
        googleMap?.moveCamera(
            CameraUpdateFactory.newLatLngZoom(
                LatLng(
                    weatherData.latitude.toDouble(),
                    weatherData.longitude.toDouble(),
                ),
                7f
            )
        )
    }

    /**
     * The adapter gets the whole month data and units. The grid's span layout is then read back
     * from it through spanSizeAt.
     */
    private fun bindMonthForecast(weatherData: MonthForecastWeatherData, uiUnits: Units) {
        monthForecastAdapter.setData(weatherData, uiUnits)
    }

    /**
     * The summary text view is hidden when nextDaysData or its summary is null. Otherwise it shows
     * the summary unchanged.
     */
    private fun bindNextDays(weatherData: WeatherData, units: Units) {
        if (weatherData.nextDaysData?.summary != null) {
            requireBinding.includedNextDays.nextDaysSummaryTv.text =
                WeatherDataFormatter.asIs(weatherData.nextDaysData?.summary)
            requireBinding.includedNextDays.nextDaysSummaryTv.showView()
        } else
            requireBinding.includedNextDays.nextDaysSummaryTv.hideView()

        // The content width minus two 8dp insets is the space the adapter can divide between day
        // items. For example, if the width is 1000px and 8dp is 20px, the result is 1000 − 40 =
        // 960. The value depends on contentLayout already having been laid out.
        val availableWidth = requireBinding.contentLayout.width - requireContext().dpToPx(8f) * 2
        dailyAdapter.updateData(
            weatherData.nextDaysData,
            weatherData.timeZone,
            units,
            availableWidth
        )
    }

    /**
     * This follows the same pattern as bindNextDays, but it removes four 8dp insets instead of
     * two.
     */
    private fun bindNextHours(weatherData: WeatherData, units: Units) {
        if (weatherData.nextHoursData?.summary != null) {
            requireBinding.includedNextHours.nextHoursSummaryTv.text =
                WeatherDataFormatter.asIs(weatherData.nextHoursData?.summary)
            requireBinding.includedNextHours.nextHoursSummaryTv.showView()
        } else
            requireBinding.includedNextHours.nextHoursSummaryTv.hideView()

        // For example, if the width is 1000px and 8dp is 20px, the result is 1000 − 80 = 920 px
        // for the hourly adapter.
        val availableWidth = requireBinding.contentLayout.width - requireContext().dpToPx(8f) * 4
        hourlyAdapter.updateData(
            weatherData.nextHoursData,
            weatherData.timeZone,
            units,
            availableWidth
        )
    }

    /**
     * The headline says rain is expected if any minute entry has an intensity above zero. A null
     * intensity counts as 0.0, and a null list shows the no-rain text.
     */
    private fun bindNextMinutes(weatherData: WeatherData, units: Units) {
        requireBinding.includedNextMinutes.nextMinutesSummaryTv.setText(
            weatherData.nextMinutesData?.list?.let {
                if (it.any { (it.precipIntensity ?: 0.0) > 0.0 }) R.string.rain_expected else R.string.no_rain_expected
            } ?: R.string.no_rain_expected
        )

        // The five labels read entries 0, 15, 30, 45 and 60. getOrNull passes null to the
        // formatter when the list is shorter, so a 30-entry list gives real times only to the
        // first two labels.
        requireBinding.includedNextMinutes.nextMinutesTime0Tv.text = WeatherDataFormatter.toWallClockTime(
            weatherData.nextMinutesData?.list?.getOrNull(0)?.unixTime,
            weatherData.timeZone,
            units
        )
        requireBinding.includedNextMinutes.nextMinutesTime15Tv.text = WeatherDataFormatter.toWallClockTime(
            weatherData.nextMinutesData?.list?.getOrNull(15)?.unixTime,
            weatherData.timeZone,
            units
        )
        requireBinding.includedNextMinutes.nextMinutesTime30Tv.text = WeatherDataFormatter.toWallClockTime(
            weatherData.nextMinutesData?.list?.getOrNull(30)?.unixTime,
            weatherData.timeZone,
            units
        )
        requireBinding.includedNextMinutes.nextMinutesTime45Tv.text = WeatherDataFormatter.toWallClockTime(
            weatherData.nextMinutesData?.list?.getOrNull(45)?.unixTime,
            weatherData.timeZone,
            units
        )
        requireBinding.includedNextMinutes.nextMinutesTime60Tv.text = WeatherDataFormatter.toWallClockTime(
            weatherData.nextMinutesData?.list?.getOrNull(60)?.unixTime,
            weatherData.timeZone,
            units
        )

        // The minute bars get 90% of the inset width, truncated to an Int. For example, (1000 −
        // 80) × 0.9 = 828.
        val availableWidth =
            ((requireBinding.contentLayout.width - requireContext().dpToPx(8f) * 4)) * 0.9f
        minutesAdapter.setData(weatherData.nextMinutesData, availableWidth.toInt())
    }

    /**
     * Every value is formatted by WeatherDataFormatter from nullable fields, so a missing nowData
     * reaches the formatters as nulls.
     */
    private fun bindNow(weatherData: WeatherData, units: Units) {
        requireBinding.includedNow.nowSummaryTv.text =
            WeatherDataFormatter.asIs(weatherData.nowData?.summary)
        requireBinding.includedNow.nowTemperatureTv.text =
            WeatherDataFormatter.tempFormatter(weatherData.nowData?.temperature, units)
        requireBinding.includedNow.nowFeltTemperatureTv.text = getString(
            R.string.felt_temperature,
            WeatherDataFormatter.tempFormatter(weatherData.nowData?.feltTemperature, units)
        )
        requireBinding.includedNow.nowHumidityTv.text =
            WeatherDataFormatter.humidityFormatter(weatherData.nowData?.humidity)
        requireBinding.includedNow.nowWindSpeedTv.text =
            WeatherDataFormatter.windSpeedFormatter(weatherData.nowData?.windSpeed, units)
        requireBinding.includedNow.nowWindBearingTv.text =
            WeatherDataFormatter.windBearing(weatherData.nowData?.windBearing)
        requireBinding.includedNow.nowPressureTv.text = WeatherDataFormatter.pressure(weatherData.nowData?.pressure)
        requireBinding.includedNow.nowIconIv.setImageResource(WeatherDataFormatter.icon(weatherData.nowData?.iconId))

        // The precipitation icon and text appear only when the formatter accepts the probability.
        // The amount shown uses rain when it is present and falls back to snow otherwise.
        if (WeatherDataFormatter.shouldShowPrecipitationProbability(weatherData.nowData?.precipProbability)) {
            requireBinding.includedNow.nowPrecipitationIntensistyIv.showView()
            requireBinding.includedNow.nowPrecipitationIntensityTv.showView()
            requireBinding.includedNow.nowPrecipitationIntensityTv.text = WeatherDataFormatter.precipitation(
                weatherData.nowData?.rain ?: weatherData.nowData?.snow, weatherData.nowData?.precipProbability,
                units,
            )
        } else {
            requireBinding.includedNow.nowPrecipitationIntensistyIv.hideView()
            requireBinding.includedNow.nowPrecipitationIntensityTv.hideView()
        }
    }

    /**
     * This mirrors bindNow for todayData and also adds sunrise and sunset, formatted in the
     * forecast's own time zone.
     */
    private fun bindToday(weatherData: WeatherData, units: Units) {
        requireBinding.includedToday.todaySummaryTv.text =
            WeatherDataFormatter.asIs(weatherData.todayData?.summary)
        requireBinding.includedToday.todayIconIv.setImageResource(WeatherDataFormatter.icon(weatherData.todayData?.iconId))
        requireBinding.includedToday.todayTempMaxTv.text =
            WeatherDataFormatter.tempFormatter(weatherData.todayData?.tempMax, units)
        requireBinding.includedToday.todayTempMinTv.text =
            WeatherDataFormatter.tempFormatter(weatherData.todayData?.tempMin, units)
        requireBinding.includedToday.todayHumidityTv.text =
            WeatherDataFormatter.humidityFormatter(weatherData.todayData?.humidity)
        requireBinding.includedToday.todayWindSpeedTv.text =
            WeatherDataFormatter.windSpeedFormatter(weatherData.todayData?.windSpeed, units)
        requireBinding.includedToday.todayPressureTv.text = WeatherDataFormatter.pressure(weatherData.todayData?.pressure)
        requireBinding.includedToday.todayWindBearingTv.text =
            WeatherDataFormatter.windBearing(weatherData.todayData?.windBearing)
        if (WeatherDataFormatter.shouldShowPrecipitationProbability(weatherData.todayData?.precipProbability)) {
            requireBinding.includedToday.todayPrecipitationIntensistyIv.showView()
            requireBinding.includedToday.todayPrecipitationIntensityTv.showView()
            val precipitation = weatherData.todayData?.rain ?: weatherData.todayData?.snow
            requireBinding.includedToday.todayPrecipitationIntensityTv.text =
                WeatherDataFormatter.precipitation(precipitation, weatherData.todayData?.precipProbability, units)
        } else {
            requireBinding.includedToday.todayPrecipitationIntensistyIv.hideView()
            requireBinding.includedToday.todayPrecipitationIntensityTv.hideView()
        }
        requireBinding.includedToday.todaySunriseTv.text =
            WeatherDataFormatter.time(weatherData.todayData?.sunriseUnixTime, weatherData.timeZone)
        requireBinding.includedToday.todaySunsetTv.text =
            WeatherDataFormatter.time(weatherData.todayData?.sunsetUnixTime, weatherData.timeZone)
        requireBinding.includedToday.todayWindBearingTv.text =
            WeatherDataFormatter.windBearing(weatherData.todayData?.windBearing)
    }

    /**
     * The activity is finished 500 ms after the toast so the message appears before the host
     * closes. The delay is posted on a view of this fragment.
     */
    private fun showErrorToast() {
        Toast.makeText(context, SharedR.string.error_message, Toast.LENGTH_SHORT).show()
        requireBinding.progressLayerView.postDelayed({
            activity?.finish()
        }, 500)
    }

    /**
     * Both the overlay and the progress bar are shown. They stay visible until
     * scheduleProgressHide runs after a Success.
     */
    private fun showProgress() {
        requireBinding?.progressLayerView?.showView()
        requireBinding?.weatherProgressPb?.showView()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToParent is false because the fragment manager adds the returned root to the
        // container itself.
        binding = FragmentWeatherBinding.inflate(inflater, container, false)
        return requireBinding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing the binding here lets the destroyed view hierarchy be released while the
        // fragment instance and its adapters live on.
        binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The listener is stored so the notificationState observer can detach it and reattach this
        // same instance around its programmatic updates.
        val onStateChangeListener = CompoundButton.OnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                viewModel.onWeatherNotificationEnabled()
            } else {
                viewModel.onWeatherNotificationDisabled()
            }
        }
        requireBinding.includedNotification.notificationSwitch.setOnCheckedChangeListener(onStateChangeListener)
        requireBinding.includedNotification.notificationHelpButton.setOnClickListener {
            viewModel.onWeatherNotificationHelpPressed()
        }

        // Three separate views share this action. It passes the app's package name and a referrer
        // string to openApp.
        fun openAppOrShowInGooglePlay() {
            requireContext().openApp(
                CompanyApp.KissWeather.packageName,
                "&referrer=utm_source%3Dapp%26utm_medium%3Dweatherfrag",
            )
        }
        requireBinding.includedNow.nowOpenAppView.setOnClickListener { openAppOrShowInGooglePlay() }
        requireBinding.includedNow.nowLocationTv.setOnClickListener { openAppOrShowInGooglePlay() }
        requireBinding.includedNotification.notificationOpenAppButton.setOnClickListener { openAppOrShowInGooglePlay() }

        with(requireBinding.includedNextMinutes.nextMinutesRv) {
            layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            adapter = minutesAdapter
            // Over-scroll effects are turned off only for the minutes list.
            overScrollMode = View.OVER_SCROLL_NEVER
        }
        with(requireBinding.includedNextHours.nextHoursRv) {
            layoutManager = LinearLayoutManager(this@WeatherFragment.context, LinearLayoutManager.HORIZONTAL, false)
            adapter = hourlyAdapter
        }
        requireBinding.includedMap.expandMapButton.setOnClickListener {
            viewModel.onOpenMapClicked()
        }
        (childFragmentManager.findFragmentById(R.id.map_fragment) as SupportMapFragment).also {
            it.getMapAsync { map ->
                this.googleMap = map
                // The overlay always shows the convective precipitation layer. Its timestamp is
                // fixed when the map becomes ready, so tiles do not advance while the screen stays
                // open.
                val tileOverlayOptions = TileOverlayOptions().tileProvider(
                    WeatherTileProvider(
                        okHttpClient,
                        MapLayerType.ConvectivePrecipitation,
                        // Rounded down to a 3-hour boundary
                        (timeSource.now().epochSecond.let { it - it % 10800 }),
                        authenticator,
                        weatherAppId
                    )
                )
                map.addTileOverlay(tileOverlayOptions)
                // All built-in map controls are turned off. Full map interaction is reached
                // through the expand button instead.
                map.uiSettings.apply {
                    isCompassEnabled = false
                    isMyLocationButtonEnabled = false
                    isMapToolbarEnabled = false
                    isZoomControlsEnabled = false
                }
                val currentState = viewModel.uiStateLiveData.value
                if (currentState is WidgetDetailState.Success) {
                    moveCameraTo(currentState.weatherData)
                }
            }
        }
        // The grid has 7 columns. Each item's width in columns comes from
        // monthForecastAdapter.spanSizeAt, so the adapter decides which items fill a whole row.
        val glm = GridLayoutManager(
            requireContext(), 7, GridLayoutManager.VERTICAL, false
        ).apply {
            spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                override fun getSpanSize(position: Int): Int {
                    return monthForecastAdapter.spanSizeAt(position)
                }
            }
        }
        with(requireBinding.includedMonthForecast.monthForecastRv) {
            layoutManager = glm
            adapter = monthForecastAdapter
        }
        with(requireBinding.includedNextDays.nextDaysRv) {
            layoutManager = LinearLayoutManager(this@WeatherFragment.context, LinearLayoutManager.HORIZONTAL, false)
            adapter = dailyAdapter
        }

        // On Loading the progress overlay is shown. On Failed a toast appears and the activity
        // closes. On Success every section is bound, the camera moves, the month grid is filled,
        // and the progress overlay is hidden one second later.
        viewModel.uiStateLiveData.observe(viewLifecycleOwner) {
            when (it) {
                WidgetDetailState.Loading -> showProgress()
                WidgetDetailState.Failed -> showErrorToast()
                is WidgetDetailState.Success -> {
                    bindWeather(it.weatherData, it.weatherLocationName, it.userUnits)
                    moveCameraTo(it.weatherData)
                    bindMonthForecast(it.monthForecastWeatherData, it.userUnits)
                    scheduleProgressHide()
                }
            }
        }
        // ShowExpandedMap opens MapsHolderActivity at the given coordinates.
        viewModel.mapEvents.observe(viewLifecycleOwner, EventObserver {
            when (it) {
                is MapCommand.ShowExpandedMap -> MapsHolderActivity.start(requireContext(), it.lat, it.lng)
            }
        })

        // The listener is removed before the switch is changed so that setting isChecked here does
        // not call back into the view model and start an enable/disable loop. It is reattached
        // afterwards.
        viewModel.notificationState.observe(viewLifecycleOwner) { state ->
            with(requireBinding.includedNotification.notificationSwitch) {
                setOnCheckedChangeListener(null)
                when (state) {
                    // Hidden leaves the switch usable but off and cancels the scheduled worker.
                    NotificationState.NotificationHidden -> {
                        isEnabled = true
                        isChecked = false
                        WeatherNotificationWorker.cancel(requireContext())
                    }

                    is NotificationState.NotificationEnabled -> {
                        isEnabled = true
                        isChecked = true
                        WeatherNotificationWorker.schedule(
                            requireContext(),
                            state.locationName,
                        )
                    }

                    // Disabled only greys the switch out. Its checked value and the worker
                    // schedule are left as they were.
                    NotificationState.NotificationDisabled -> {
                        isEnabled = false
                    }
                }.exhaustive
                setOnCheckedChangeListener(onStateChangeListener)
            }
        }
        // The flow is collected through observeInLifecycle with the view's lifecycle owner, so the
        // snackbars and dialog are tied to the view's lifetime.
        viewModel.eventFlow.onEach {
            when (it) {
                WidgetActionState.NotificationTurnedOff -> {
                    // Turning notifications off also cancels the notification already shown, then
                    // reports the change with a snackbar.
                    WeatherNotifier.cancelNotification(requireContext())
                    Snackbar.make(requireBinding.root, R.string.idle_message, Snackbar.LENGTH_SHORT).show()
                }
                is WidgetActionState.NotificationTurnedOn -> {
                    Snackbar.make(requireBinding.root, R.string.refreshing_message, Snackbar.LENGTH_SHORT).show()
                }
                WidgetActionState.HelpPressed -> {
                    // The dialog's only button has an empty handler, so tapping it just dismisses
                    // the dialog.
                    MaterialAlertDialogBuilder(requireContext())
                        .setMessage(R.string.failure_message)
                        .setPositiveButton(SharedR.string.dialog_button, { _, _ -> })
                        .show()
                }
            }
        }.observeInLifecycle(viewLifecycleOwner)
    }

    companion object {
        /**
         * Gives callers a factory for a fragment with no arguments.
         */
        fun create() = WeatherFragment()
    }
}
