/*
 * Hosts one of three secondary screens (stop route times, route trip posters or route trip shapes)
 * in a single fragment container, chosen from intent extras. The companion starters put a type
 * name, a theme id and either a route id with its route type or a JSON-encoded stop into the
 * intent, and onCreate reads them back to ask RouteActionViewModel for the matching RouteAction.
 * Every action the view model's actions stream delivers, including those triggered by the fragment
 * listener callbacks, goes through showFragment. showFragment either reuses the fragment already
 * registered under that action's tag or builds a new one.
 */
package com.torravel.univ.lib.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import base.BaseActivity
import com.torravel.univ.R
import com.torravel.univ.databinding.ActivityDefaultSecondLevelBinding
import com.torravel.univ.domain.entities.UnivAgencyAndId
import com.torravel.univ.domain.entities.UnivAgencyAndType
import com.torravel.univ.domain.entities.UnivUiStop
import com.alrofen.transit.shared.mvp.presenter.BasePresenter
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import posters.RouteTripPostersFragment
import app.favorites.RouteActionViewModel
import app.favorites.RouteActionViewModel.RouteAction
import app.transit.model.RouteType
import shapes.RouteTripShapesFragment
import stoptimes.StopRouteTimesFragment
import app.transit.data.TransitConfigContext

class DefaultSecondLevelActivity : BaseActivity(), RouteTripPostersFragment.Listener,
    RouteTripShapesFragment.Listener {

    companion object {
        /**
         * Opens the posters screen for a route. onCreate matches the "second_level_type" extra
         * against RouteTripPosterType.name and decodes "route_id" back with the UnivAgencyAndId
         * constructor.
         */
        fun startRouteTripPosters(
            context: Context,
            themeResId: Int,
            routeId: UnivAgencyAndId,
            routeType: Int
        ) {
            context.startActivity(Intent(context, DefaultSecondLevelActivity::class.java).also {
                it.putExtra(
                    "second_level_type", SecondLevelType.RouteTripPosterType.name
                )
                it.putExtra("route_id", routeId.agencyAndIdString)
                it.putExtra("route_type", routeType)
                it.putExtra("theme_res_id", themeResId)
            })
        }

        fun startRouteTripShapes(
            context: Context,
            themeResId: Int,
            routeId: UnivAgencyAndId,
            routeType: Int
        ) {
            context.startActivity(Intent(context, DefaultSecondLevelActivity::class.java).also {
                it.putExtra(
                    "second_level_type", SecondLevelType.RouteTripShapeType.name
                )
                it.putExtra("route_id", routeId.agencyAndIdString)
                it.putExtra("route_type", routeType)
                it.putExtra("theme_res_id", themeResId)
            })
        }

        /**
         * The stop is passed as JSON built by a Moshi instance with KotlinJsonAdapterFactory.
         * onCreate decodes it with an identically configured instance, so a change to either
         * side's setup must be made on both.
         */
        fun startStopRouteTimes(context: Context, themeResId: Int, uiStop: UnivUiStop) {
            context.startActivity(Intent(context, DefaultSecondLevelActivity::class.java).also {
                it.putExtra(
                    "second_level_type", SecondLevelType.StopRouteTimesType.name
                )
                it.putExtra("theme_res_id", themeResId)
                it.putExtra(
                    "ui_stop_json",
                    Moshi.Builder().add(KotlinJsonAdapterFactory())
                        .build()
                        .adapter(UnivUiStop::class.java)
                        .toJson(uiStop)
                )
            })
        }
    }

    /**
     * Only the name strings matter. Starters write them as the "second_level_type" extra and
     * onCreate compares them by string equality, so renaming one breaks the launch.
     */
    sealed class SecondLevelType(val name: String) {
        object RouteTripShapeType : SecondLevelType("route_trip_shape")
        object RouteTripPosterType : SecondLevelType("route_trip_poster")
        object StopRouteTimesType : SecondLevelType("stop_route_times")
    }

    /**
     * The activity has no presenter. Screen state comes from RouteActionViewModel instead.
     */
    override val basePresenter: BasePresenter?
        get() = null

    private val viewModel: RouteActionViewModel by viewModel()
    private val configurationsProvider: TransitConfigContext by inject()

    private fun createFragment(state: RouteAction): Fragment {

        return when (state) {
            is RouteAction.ShowStopRouteTimes -> StopRouteTimesFragment.newInstance(
                state.uiStop
            )
            is RouteAction.ShowRouteTripPosters -> RouteTripPostersFragment.newInstance(
                state.routeId,
                state.routeType
            )
            is RouteAction.ShowRouteTripShapes -> {
                // The shapes fragment needs a default map center and a shape id. These come from
                // the transit config resolved by the route's agency id and its route type's
                // numeric value.
                val config = configurationsProvider.resolveContext(
                    UnivAgencyAndType(state.routeId.agencyId, state.routeType.value)
                )
                RouteTripShapesFragment.newInstance(
                    state.routeId,
                    state.routeType,
                    config.defaultCenter.lat.toFloat(),
                    config.defaultCenter.lng.toFloat(),
                    config.shapeId
                )
            }
        }
    }

    /**
     * There is one fixed tag per action kind. showFragment finds a previously added fragment of
     * the same kind by this tag.
     */
    private fun getFragmentTag(state: RouteAction): String {
        return when (state) {
            is RouteAction.ShowStopRouteTimes -> "ShowStopRouteTimesTag"
            is RouteAction.ShowRouteTripPosters -> "ShowRouteTripPostersTag"
            is RouteAction.ShowRouteTripShapes -> "ShowRouteTripShapesTag"
        }
    }

    private fun showFragment(state: RouteAction) {
        val fragment = supportFragmentManager.findFragmentByTag(getFragmentTag(state))
        supportFragmentManager.beginTransaction().apply {
            setCustomAnimations(
                android.R.animator.fade_in, android.R.animator.fade_out
            )
            // Both branches replace whatever is in the container. When a fragment with the tag is
            // already registered, that instance is reused instead of building a new one with
            // createFragment.
            if (fragment == null) {
                replace(
                    R.id.fragment_container,
                    createFragment(state),
                    getFragmentTag(state)
                )
            } else {
                replace(
                    R.id.fragment_container,
                    fragment,
                    getFragmentTag(state)
                )
            }
            commit()
        }
    }

    /**
     * The listener callbacks route through the view model rather than calling showFragment
     * directly. The resulting action then arrives through the observer set up in onCreate.
     */
    override fun onRouteTripShapesRequested(composedRouteId: UnivAgencyAndId, type: RouteType) {
        viewModel.showRouteTripShapes(composedRouteId, type)
    }

    private lateinit var binding: ActivityDefaultSecondLevelBinding
    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme must be applied before super.onCreate and inflation for the views to use it. A
        // missing extra gives 0.
        setTheme(intent.getIntExtra("theme_res_id", 0))
        super.onCreate(savedInstanceState)
        binding = ActivityDefaultSecondLevelBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // init view model
        val secondLevelType = intent.getStringExtra("second_level_type")
        // If the type extra is missing or matches none of the three names, no request reaches the
        // view model here. Only the observer is set up.
        if (secondLevelType == SecondLevelType.StopRouteTimesType.name) {
            // Both the extra and the decoded stop are forced non-null. A missing extra or JSON
            // that decodes to null throws here.
            val uiStopJson = intent.getStringExtra("ui_stop_json")!!
            val uiStop = Moshi.Builder()
                .add(KotlinJsonAdapterFactory())
                .build()
                .adapter(UnivUiStop::class.java)
                .fromJson(uiStopJson)!!
            viewModel.showStopRouteTimes(uiStop)
        } else if (secondLevelType == SecondLevelType.RouteTripShapeType.name) {
            val routeId = intent.getStringExtra("route_id")!!
            // A missing "route_type" extra yields -1, which is passed unchanged to
            // RouteType.fromValue.
            val routeType = intent.getIntExtra("route_type", -1)
            viewModel.showRouteTripShapes(
                UnivAgencyAndId(routeId),
                RouteType.fromValue(
                    routeType
                )
            )
        } else if (secondLevelType == SecondLevelType.RouteTripPosterType.name) {
            val routeId = intent.getStringExtra("route_id")!!
            val routeType = intent.getIntExtra("route_type", -1)
            viewModel.showRouteTripPosters(
                UnivAgencyAndId(routeId),
                RouteType.fromValue(
                    routeType
                )
            )
        }

        // Each action delivered by the view model swaps the visible fragment. This covers the
        // initial request above and later ones from the callbacks.
        viewModel.actions.observe(this) {
            showFragment(it)
        }
    }

    override fun onRouteTripPostersRequested(composedRouteId: UnivAgencyAndId, type: RouteType) {
        viewModel.showRouteTripPosters(composedRouteId, type)
    }

    /**
     * A stop chosen in a child fragment is forwarded to the view model, which leads to the stop
     * route times fragment being shown.
     */
    override fun onStopRouteTimesRequested(uiStop: UnivUiStop) {
        viewModel.showStopRouteTimes(uiStop)
    }
}
