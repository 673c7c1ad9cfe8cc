/*
 * Shows one stop's departures. The stop travels in the arguments as Moshi JSON and is decoded
 * once, to create StopViewModel. Its timeline and favourite LiveData drive the list and the
 * favourite button. TimelineAdapter builds the rows from the shared configuration, icon renderer
 * and clock, and calls showRealTimesImage when a departures board image is tapped.
 */
package stoptimes

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import app.favorites.StopViewModel
import app.transit.data.RouteIconRenderer
import app.transit.data.TransitConfigContext
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.customview.customView
import com.alrofen.transit.shared.lib.ui.BaseBindingFragment
import com.bumptech.glide.Glide
import com.torravel.univ.R
import com.torravel.univ.databinding.FragmentStopRouteTimesBinding
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import com.torravel.univ.domain.entities.UnivUiStop
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf
import time.TimeProvider
import ui.timeline.TimelineAdapter

/**
 * The stop screen: the stop's real-time and scheduled departures as a timeline, a refresh button
 * and a button that adds the stop to the favourites or removes it.
 */
class StopRouteTimesFragment :
    BaseBindingFragment<FragmentStopRouteTimesBinding>(FragmentStopRouteTimesBinding::class) {

    private val configurationsProvider: TransitConfigContext by inject()
    private val iconRenderer: RouteIconRenderer by inject()
    private val timeProvider: TimeProvider by inject()
    /**
     * Decoding runs when the view model is first requested. Either !! throws if the argument is
     * missing or the JSON decodes to null.
     */
    private val viewModel: StopViewModel by viewModel {
        parametersOf(uiStopAdapter.fromJson(requireArguments().getString(UI_STOP)!!)!!)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The header uses the stop held by the view model, which was decoded from the arguments.
        val uiStop = viewModel.uiStop
        binding.stopNameTv.text = uiStop.stop.name
        binding.stopCodeTv.text = uiStop.stop.humanId
        val adapter = TimelineAdapter(configurationsProvider, iconRenderer, timeProvider, ::showRealTimesImage)
        binding.timelineRv.adapter = adapter
        // Each timeline emission replaces every row, because the adapter's items setter redraws
        // the whole list.
        viewModel.timeline.observe(viewLifecycleOwner) { adapter.items = it }
        // A null favourite means the stop is not saved, so the button offers to add it; any other
        // value offers removal.
        viewModel.favorite.observe(viewLifecycleOwner) { favorite ->
            binding.favoriteButton.setText(
                if (favorite == null) R.string.stop_add_favorite else R.string.stop_remove_favorite
            )
        }
        binding.favoriteButton.setOnClickListener { viewModel.onFavoritePressed() }
        binding.refreshButton.setOnClickListener { viewModel.refresh() }
    }

    /** Shows the departures board full width. */
    private fun showRealTimesImage(image: ByteArray) {
        // adjustViewBounds keeps the board image's aspect ratio while it fills the dialog's width.
        val imageView = ImageView(requireContext()).apply { adjustViewBounds = true }
        Glide.with(this).load(image).into(imageView)
        MaterialDialog(requireContext()).show {
            customView(view = imageView)
            positiveButton(R.string.ok)
        }
    }

    companion object {
        private const val UI_STOP = "ui_stop"
        /**
         * One adapter serves both newInstance and decoding; KotlinJsonAdapterFactory maps
         * UnivUiStop by reflection.
         */
        private val uiStopAdapter = Moshi.Builder().add(KotlinJsonAdapterFactory()).build().adapter(UnivUiStop::class.java)

        fun newInstance(uiStop: UnivUiStop) = StopRouteTimesFragment().apply {
            arguments = Bundle().apply { putString(UI_STOP, uiStopAdapter.toJson(uiStop)) }
        }
    }
}
