/*
 * Builds the home screen: six transit buttons that animate into place and each open a section
 * screen, plus a weather mini-widget driven by WeatherMiniWidgetViewModel. onViewCreated installs
 * the toolbar, wires the clicks, starts the entrance animation, attaches the widget to
 * WeatherWidgetBinder and only then observes UI state. That order means the binder has its widget
 * before any reset or render reaches it. A Loading state resets the widget views and a Success
 * state renders the weather data in the user's units. The view binding exists only between
 * onCreateView and onDestroyView, so every getBinding call must fall in that window.
 */
package app.ui.fragments

import android.animation.AnimatorSet
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import com.torravel.sandiegotrolleybus.R
import com.torravel.sandiegotrolleybus.app.ui.mtsbus.MtsBusSectionActivity
import com.torravel.sandiegotrolleybus.app.ui.mtstrolley.MtsTrolleySectionActivity
import com.torravel.sandiegotrolleybus.app.ui.nctdbus.NctdBusSectionActivity
import com.torravel.sandiegotrolleybus.app.ui.nctdsprinterandcoaster.NctdSprinterAndCoasterActivity
import app.weather.forecast.WeatherWidgetBinder
import app.weather.map.WeatherMiniWidgetViewModel
import app.weather.map.WeatherMiniWidgetViewModel.UiState
import com.torravel.sandiegotrolleybus.databinding.FragmentHomeBinding
import com.torravel.univ.lib.ui.allfavs.AllFavsActivity
import com.torravel.weather.domain.entities.WeatherData
import com.torravel.weathersubmodule.domain.entities.Units
import com.torravel.weathersubmodule.lib.ui.WeatherHolderActivity
import support.util.buttonAlphaAnimator
import support.util.buttonAngleAnimator
import support.util.buttonRadiusAnimator
import org.koin.androidx.viewmodel.ext.android.viewModel

class HomeFragment: Fragment() {

    companion object {
        fun newInstance(): HomeFragment {
            return HomeFragment()
        }
    }

    /**
     * Koin's viewModel delegate stores the instance in this fragment's ViewModelStore, so it
     * survives configuration changes.
     */
    private val viewModel: WeatherMiniWidgetViewModel by viewModel()

    /**
     * Non-null only from onCreateView to onDestroyView.
     */
    private var binding: FragmentHomeBinding? = null

    /**
     * Created with the fragment rather than the view, so one binder outlives onDestroyView and is
     * attached again to each new widget in onViewCreated.
     */
    private val controller = WeatherWidgetBinder()

    /**
     * Gives each button an angle animator from 0 to its own end value, a radius animator from 0 to
     * 120 and a fade, then plays them all together. With the set's 200 ms delay, rotations run
     * from 200 to 1400 ms, radii from 200 to 1200 ms and button fades from 200 to 400 ms.
     */
    private fun animateButtons() {
        val startRadius = 0
        // Durations are in milliseconds.
        val rotationDuration = 1200L
        val alphaDuration: Long = 200
        // The same end radius is used for all six buttons; the context is passed to
        // buttonRadiusAnimator with it.
        val radius = 120

        // Rotation animations
        val coasterRotation = getBinding().coasterBt.buttonAngleAnimator(rotationDuration, 0, 300)
        val sprinterRotation = getBinding().sprinterBt.buttonAngleAnimator(rotationDuration, 0, 360)
        val mtsBusRotation = getBinding().mtsBusBt.buttonAngleAnimator(rotationDuration, 0, 120)
        val nctdBusRotation = getBinding().nctdBusBt.buttonAngleAnimator(rotationDuration, 0, 60)
        val mtsTrolleyRotation =
            getBinding().mtsTrolleyBt.buttonAngleAnimator(rotationDuration, 0, 180)
        val allFavsRotation = getBinding().allFavsBt.buttonAngleAnimator(rotationDuration, 0, 240)


        // Radius animations
        val coasterRadius = getBinding().coasterBt.buttonRadiusAnimator(
            rotationDuration - alphaDuration,
            startRadius, radius, requireContext()
        )
        // Like the animator above, radius runs 1200 - 200 = 1000 ms, so every button reaches its
        // full radius 200 ms before its rotation ends.
        val sprinterRadius = getBinding().sprinterBt.buttonRadiusAnimator(
            rotationDuration - alphaDuration,
            startRadius, radius, requireContext()
        )
        val mtsBusRadius = getBinding().mtsBusBt.buttonRadiusAnimator(
            rotationDuration - alphaDuration,
            startRadius, radius, requireContext()
        )
        val nctdBusRadius = getBinding().nctdBusBt.buttonRadiusAnimator(
            rotationDuration - alphaDuration,
            startRadius, radius, requireContext()
        )
        val mtsTrolleyRadius = getBinding().mtsTrolleyBt.buttonRadiusAnimator(
            rotationDuration - alphaDuration,
            startRadius, radius, requireContext()
        )
        val allRadius = getBinding().allFavsBt.buttonRadiusAnimator(
            rotationDuration - alphaDuration,
            startRadius, radius, requireContext()
        )

        // Alpha animations
        val coasterAlpha = getBinding().coasterBt.buttonAlphaAnimator(alphaDuration)
        val sprinterAlpha = getBinding().sprinterBt.buttonAlphaAnimator(alphaDuration)
        val mtsBusAlpha = getBinding().mtsBusBt.buttonAlphaAnimator(alphaDuration)
        val nctdBusAlpha = getBinding().nctdBusBt.buttonAlphaAnimator(alphaDuration)
        val mtsTrolleyAlpha = getBinding().mtsTrolleyBt.buttonAlphaAnimator(alphaDuration)
        val allAlpha = getBinding().allFavsBt.buttonAlphaAnimator(alphaDuration)
        // The extra 1000 ms delay on top of the set's 200 ms fades the centre shape in from 1200
        // to 1400 ms, when the rotations finish, long after the buttons' own fades.
        val centerAlpha = getBinding().doubleButtonShapeIv.buttonAlphaAnimator(alphaDuration).apply {
            startDelay = 1000
        }

        // Combine animation set
        AnimatorSet().apply {
            // Delays every animator in the set, the centre fade included.
            startDelay = 200
            // play followed by with starts all animators at once; their timing differs only by
            // their durations and the centre fade's own delay.
            play(coasterRotation)
                .with(sprinterRotation)
                .with(mtsBusRotation)
                .with(nctdBusRotation)
                .with(mtsTrolleyRotation)
                .with(allFavsRotation)

                .with(coasterRadius)
                .with(sprinterRadius)
                .with(mtsBusRadius)
                .with(nctdBusRadius)
                .with(mtsTrolleyRadius)
                .with(allRadius)

                .with(coasterAlpha)
                .with(sprinterAlpha)
                .with(mtsBusAlpha)
                .with(nctdBusAlpha)
                .with(mtsTrolleyAlpha)
                .with(allAlpha)
                .with(centerAlpha)

            start()
        }
    }

    /**
     * Throws NullPointerException outside the view's lifetime.
     */
    private fun getBinding(): FragmentHomeBinding {
        return this.binding!!
    }

    // The delegated property's own getter has this JVM name.
    @JvmName("requireViewModel")
    private fun getViewModel(): WeatherMiniWidgetViewModel {
        return this.viewModel
    }

    /**
     * Sprinter and coaster both open the same activity.
     */
    private fun onSprinterClick(view: View) {
        NctdSprinterAndCoasterActivity.start(requireContext())
    }

    private fun onCoasterClick(view: View) {
        NctdSprinterAndCoasterActivity.start(requireContext())
    }

    private fun onMtsTrolleyClick(view: View) {
        MtsTrolleySectionActivity.start(requireContext())
    }

    private fun onMtsBusClick(view: View) {
        MtsBusSectionActivity.start(requireContext())
    }

    private fun onNctdBusClick(view: View) {
        NctdBusSectionActivity.start(requireContext())
    }

    private fun onAllFavsClick(view: View) {
        AllFavsActivity.start(requireContext())
    }

    /**
     * Loading clears the widget; Success passes both the data and the user's units to the binder.
     */
    private fun handleViewState(uiState: UiState) {
        when (uiState) {
            UiState.Loading -> showLoadingState()
            is UiState.Success -> showWeather(uiState.weatherData, uiState.userUnits)
        }
    }

    /**
     * Returns the widget to its empty views while data is loading.
     */
    fun showLoadingState() {
        controller.resetViews()
    }

    /**
     * Called once per view from onViewCreated, before state is observed.
     */
    fun bindWeatherWidget(
        weatherWidget: ConstraintLayout,
        onClick: () -> Unit,
    ) {
        // The binder keeps the widget and click action for later reset and render calls.
        controller.attach(weatherWidget, onClick)
    }

    fun showWeather(
        weatherData: WeatherData,
        userUnits: Units,
    ) {
        // Draws the weather data on the widget attached most recently.
        controller.render(weatherData, userUnits)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        // Inflated without attaching to container; the fragment manager adds the returned root.
        binding = FragmentHomeBinding.inflate(inflater, container, false)

        return getBinding().root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Show the custom toolbar
        (requireActivity() as AppCompatActivity).setSupportActionBar(getBinding().toolbar)
        // Read back after setSupportActionBar so the title goes to the toolbar just installed.
        val actionBar = (requireActivity() as AppCompatActivity).supportActionBar
        actionBar?.setTitle(R.string.app_name)
        getBinding().sprinterBt.setOnClickListener { this.onSprinterClick(it) }
        getBinding().coasterBt.setOnClickListener { this.onCoasterClick(it) }
        getBinding().mtsTrolleyBt.setOnClickListener { this.onMtsTrolleyClick(it) }
        getBinding().mtsBusBt.setOnClickListener { this.onMtsBusClick(it) }
        getBinding().nctdBusBt.setOnClickListener { this.onNctdBusClick(it) }
        getBinding().allFavsBt.setOnClickListener { this.onAllFavsClick(it) }

        // Started on every new view, so the entrance animation replays whenever the view is
        // recreated.
        this.animateButtons()

        // The !! throws if the layout lacks weatherMiniWidgetCl; tapping the widget opens the full
        // weather screen.
        this.bindWeatherWidget(
            getBinding().root.findViewById<ConstraintLayout>(R.id.weatherMiniWidgetCl)!!,
            { WeatherHolderActivity.start(requireContext()) }
        )

        // Observed last, because LiveData delivers an already-set value immediately and the widget
        // must be attached before that first state reaches the binder.
        getViewModel().getUiState().observe(this.viewLifecycleOwner) { state ->
            this.handleViewState(state)
        }
    }
}
