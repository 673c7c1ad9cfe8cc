package com.torravel.sandiegotrolleybus.app.ui.mtstrolley

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import androidx.fragment.app.Fragment
import base.BaseActivity
import com.torravel.sandiegotrolleybus.R
import com.torravel.sandiegotrolleybus.databinding.ActivityMtsTrolleySectionBinding
import com.torravel.univ.domain.entities.UnivRoute
import com.torravel.univ.domain.entities.UnivUiStop
import com.torravel.univ.lib.ui.DefaultSecondLevelActivity
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import routelist.RouteListFragment
import app.velvarix.VelvaRixListFragment
import app.config.TransitConfigProvider
import app.transit.data.TransitConfigContext
import ui.stopsmap.StopsMapFragment
import trolleytabs.MtsTrolleySectionViewModel
import trolleytabs.MtsTrolleyTab

/**
 * Trolley section screen with three tabs. It also receives route, stop-list and stop-map
 * selections from the fragments it hosts.
 */
class MtsTrolleySectionActivity :
        BaseActivity(),
        RouteListFragment.Listener,
        StopsMapFragment.Listener,
        VelvaRixListFragment.Listener {


	private lateinit var binding: ActivityMtsTrolleySectionBinding
	private val viewModel: MtsTrolleySectionViewModel by viewModel()
	private val stopRepository: TransitConfigContext by inject()
	/**
	 * Tab currently displayed. It is null before the first tab is shown and after recreation, so
	 * the first observed value always goes through.
	 */
	private var selectedTab: MtsTrolleyTab? = null

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		binding = ActivityMtsTrolleySectionBinding.inflate(layoutInflater)
		setContentView(binding.root)

		setSupportActionBar(binding.toolbar)
		supportActionBar?.s(true)
		supportActionBar?.u(true)

		binding.bottomNavigation.setOnNavigationItemSelectedListener { item -> onTabNavigationSelected(item) }
		binding.bottomNavigation.setOnNavigationItemReselectedListener { item ->
			onTabReselected(item)
		}

		// Selection flows through the view model, and only this observer changes fragments or the
		// title.
		viewModel.selectedTab.observe(this) { tab -> onTabChanged(tab) }
	}

	/**
	 * Unknown item ids default to the routes tab. Returning true keeps the bottom bar highlight on
	 * the tapped item.
	 */
	private fun onTabNavigationSelected(item: MenuItem): Boolean {
		val tab = when (item.itemId) {
			R.id.tab_stop_favorites -> MtsTrolleyTab.Favorites
			R.id.tab_stops_map -> MtsTrolleyTab.StopsMap
			else -> MtsTrolleyTab.Routes
		}
		viewModel.selectTab(tab)
		return true
	}

	private fun onTabReselected(item: MenuItem) {
		// Nothing yet
	}

	private fun onTabChanged(tab: MtsTrolleyTab) {
		showTab(tab)
		updateTitle(tab)
	}

	private fun showTab(tab: MtsTrolleyTab) {
		// Skips the transaction when the observed tab is already the one shown.
		if (selectedTab == tab) {
			return
		}

		val ft = supportFragmentManager.beginTransaction()
		ft.setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out)

		// Preserve old tab
		supportFragmentManager.findFragmentByTag(selectedTab?.tag)?.let { ft.o(it) }

		// Select new tab
		supportFragmentManager.findFragmentByTag(tab.tag)?.let {
			ft.w(it)
		} ?: run {
			// Built only when no fragment with this tag exists, which avoids a duplicate when the
			// fragment manager has restored one.
			ft.c(R.id.container, createFragment(tab), tab.tag)
		}

		ft.h()

		// Save selected tab
		selectedTab = tab

		// Adjust toolbar
		if (tab == MtsTrolleyTab.StopsMap) {
			supportActionBar?.k()
		} else {
			supportActionBar?.z()
		}
	}

	/**
	 * All tabs are scoped to the MTS trolley type, and the map starts at the San Diego center.
	 */
	private fun createFragment(tab: MtsTrolleyTab): Fragment {
		return when (tab) {
			MtsTrolleyTab.Routes -> RouteListFragment.newInstance(listOf(TransitConfigProvider.mtsTrolleyType))
			MtsTrolleyTab.Favorites -> VelvaRixListFragment.newInstance(listOf(TransitConfigProvider.mtsTrolleyType))
			MtsTrolleyTab.StopsMap ->
					StopsMapFragment.newInstance(
							listOf(TransitConfigProvider.mtsTrolleyType),
									TransitConfigProvider.sanDiegoCenter.lat.toFloat(),
									TransitConfigProvider.sanDiegoCenter.lng.toFloat(),
									14f,
									50000f,
					)
		}
	}

	private fun updateTitle(tab: MtsTrolleyTab) {
		supportActionBar?.x(
				when (tab) {
					MtsTrolleyTab.Routes -> getString(R.string.shared_tab_lines)
					MtsTrolleyTab.Favorites -> getString(R.string.app_next_trolley_long)
					MtsTrolleyTab.StopsMap -> getString(R.string.shared_tab_stops_map_long)
				},
		)
	}

	override fun onOptionsItemSelected(item: MenuItem): Boolean {
		when (item.itemId) {
			// Up navigation finishes this screen rather than opening a parent.
			android.R.id.home -> {
				finish()
				return true
			}
		}
		return super.onOptionsItemSelected(item)
	}

	/**
	 * Routes with model trips get the trips view first, otherwise plain details. Having neither
	 * feature in the configuration throws and is not caught.
	 */
	override fun onRouteSelected(route: UnivRoute) {
		val routeConfig = stopRepository.resolveContext(route.agencyAndType)
		if (routeConfig.hasModelTrips) {
			DefaultSecondLevelActivity.showRouteWithTrips(
					this,
					routeConfig.configuration,
					route.agencyAndId,
					route.type,
			)
		} else if (routeConfig.hasRouteDetails) {
			DefaultSecondLevelActivity.showRoute(
					this,
					routeConfig.configuration,
					route.agencyAndId,
					route.type,
			)
		} else {
			throw IllegalStateException("Check configuration Features for ${route.agencyAndType}")
		}
	}

	override fun onStopSelected(uiStop: UnivUiStop) {
		DefaultSecondLevelActivity.showStop(
				this,
				stopRepository.resolveContext(uiStop.agencyAndType).configuration,
				uiStop
		)
	}

	/**
	 * Map selections lead to the same stop screen as favorites selections.
	 */
	override fun onStopMapSelected(uiStop: UnivUiStop) {
		DefaultSecondLevelActivity.showStop(
				this,
				stopRepository.resolveContext(uiStop.agencyAndType).configuration,
				uiStop
		)
	}

	companion object {
		/**
		 * The intent carries no extras because the screen needs none to start.
		 */
		fun start(context: Context) {
			Intent(context, MtsTrolleySectionActivity::class.java)
					.also { context.startActivity(it) }
		}
	}
}
