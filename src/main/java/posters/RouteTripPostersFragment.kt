/*
 * Shows one poster of a route and passes requests for the route map to the host activity.
 * newInstance puts the route id and type in the arguments, and the view model is built from them.
 * The fragment draws the view model's ViewState (loading, poster or error with retry) and forwards
 * its navigation events to Listener. The host must implement Listener, which onAttach checks.
 */
package posters

import android.content.Context
import android.os.Bundle
import android.view.View
import app.favorites.RouteTripPostersViewModel
import app.favorites.RouteTripPostersViewModel.NavigationEvent
import app.favorites.RouteTripPostersViewModel.ViewState
import app.transit.model.RouteType
import app.viewmodel.EventObserver
import com.alrofen.transit.shared.databinding.SharedRetryBinding
import com.alrofen.transit.shared.lib.ui.BaseBindingFragment
import com.alrofen.transit.shared.mvp.domain.entities.exhaustive
import com.bumptech.glide.Glide
import com.torravel.univ.databinding.FragmentRouteTripPostersBinding
import com.torravel.univ.domain.entities.UnivAgencyAndId
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf
import support.util.hideView
import support.util.showView
import ui.dialog.ViewStateHelper

/**
 * A route's posters (its map images), one at a time: "next" cycles through them and, where the
 * route's configuration has shapes, a button switches to the route map.
 */
class RouteTripPostersFragment :
    BaseBindingFragment<FragmentRouteTripPostersBinding>(FragmentRouteTripPostersBinding::class) {

    interface Listener {
        fun onRouteTripShapesRequested(composedRouteId: UnivAgencyAndId, type: RouteType)
    }

    /**
     * Set in onAttach, so it is ready before onViewCreated registers the observers that call it.
     */
    private lateinit var listener: Listener
    private val retryHelper = ViewStateHelper()
    /**
     * Built on first access, in onViewCreated. It needs the arguments set by newInstance; without
     * ROUTE_ID the !! throws.
     */
    private val viewModel: RouteTripPostersViewModel by viewModel {
        parametersOf(
            UnivAgencyAndId(requireArguments().getString(ROUTE_ID)!!),
            RouteType.fromValue(requireArguments().getInt(ROUTE_TYPE))
        )
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Fails as soon as the fragment is attached to a host that does not implement Listener,
        // instead of later on a click.
        listener = context as? Listener
            ?: throw ClassCastException("$context must implement RouteTripPostersFragment.Listener")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The retry button calls viewModel.reload.
        retryHelper.bindRetry(SharedRetryBinding.bind(view), viewModel::reload)
        binding.nextPosterButton.setOnClickListener { viewModel.showNextPoster() }
        binding.shapesButton.setOnClickListener { viewModel.navigateToShapes() }
        viewModel.getViewState().observe(viewLifecycleOwner) { state ->
            when (state) {
                // showContent is called here and on Success, so an earlier error view is replaced
                // once a reload starts.
                ViewState.Loading -> {
                    binding.progressBar.showView()
                    retryHelper.showContent()
                }
                is ViewState.Success -> {
                    binding.progressBar.hideView()
                    retryHelper.showContent()
                    Glide.with(this).load(state.url).into(binding.posterIv)
                    // The next button appears only when the route has more than one poster to
                    // cycle through.
                    binding.nextPosterButton.visibility = if (state.hasMultipleMaps) View.VISIBLE else View.GONE
                    binding.shapesButton.visibility = if (state.hasShapes) View.VISIBLE else View.GONE
                }
                ViewState.Error -> {
                    binding.progressBar.hideView()
                    retryHelper.showError()
                }
            }.exhaustive
        }
        // The route id and type come from the event, not from this fragment's arguments.
        viewModel.getNavigationEvents().observe(viewLifecycleOwner, EventObserver { event ->
            when (event) {
                is NavigationEvent.NavigateToShapes ->
                    listener.onRouteTripShapesRequested(event.composedRouteId, event.type)
            }
        })
    }

    companion object {
        private const val ROUTE_ID = "route_id"
        private const val ROUTE_TYPE = "route_type"

        /**
         * The id is stored as its agencyAndIdString and the type as its int value. The view model
         * block reads them back with UnivAgencyAndId(String) and RouteType.fromValue.
         */
        fun newInstance(routeId: UnivAgencyAndId, routeType: RouteType) = RouteTripPostersFragment().apply {
            arguments = Bundle().apply {
                putString(ROUTE_ID, routeId.agencyAndIdString)
                putInt(ROUTE_TYPE, routeType.value)
            }
        }
    }
}
