/*
 * Runs a section screen whose bottom navigation switches between three tabs: a route list, saved
 * stop favorites and a stops map, each given a list holding only TransitConfigProvider.mtsBusType.
 * A tap on the bottom bar does not swap views directly; it calls TabViewModel.selectTab, and the
 * activity observes that selection and then shows the fragment and sets the title. Each tab's
 * fragment is added once under the tab's tag and afterwards only hidden or shown, with selectedTab
 * tracking the visible one. When the fragments report a picked route or stop, the item's
 * agencyAndType is resolved to a configuration context that supplies the theme and decides which
 * detail screen starts.
 */
package com.torravel.sandiegotrolleybus.app.ui.mtsbus

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import androidx.fragment.app.Fragment
import base.BaseActivity
import app.ui.tabs.Tab
import app.ui.tabs.TabViewModel
import com.torravel.sandiegotrolleybus.R
import com.torravel.sandiegotrolleybus.databinding.ActivityMtsBusSectionBinding
import com.torravel.univ.domain.entities.UnivRoute
import com.torravel.univ.domain.entities.UnivUiStop
import com.torravel.univ.lib.ui.DefaultSecondLevelActivity
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import routelist.RouteListFragment
import app.stopfavs.StopFavsListFragment
import ui.stopsmap.StopsMapFragment
import app.config.TransitConfigProvider
import app.transit.data.TransitConfigContext

class MtsBusSectionActivity :
        BaseActivity(),
        RouteListFragment.RouteListListener,
        StopsMapFragment.StopsMapListener,
        StopFavsListFragment.Listener {

	/**
	 * Assigned in onCreate before any other use; touching it earlier throws because it is
	 * lateinit.
	 */
	private lateinit var binding: ActivityMtsBusSectionBinding
	private val viewModel: TabViewModel by viewModel()
	private val configurationsProvider: TransitConfigContext by inject()
	/**
	 * The tab whose fragment is visible now, or null before the first observed selection; showTab
	 * reads it to skip repeats and to find the fragment to hide.
	 */
	private var selectedTab: Tab? = null

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		binding = ActivityMtsBusSectionBinding.inflate(layoutInflater)
		setContentView(binding.root)

		setSupportActionBar(binding.toolbar)
		supportActionBar?.setDisplayHomeAsUpEnabled(true)
		supportActionBar?.setDisplayShowHomeEnabled(true)

		binding.bottomNavigation.setOnNavigationItemSelectedListener { item -> onTabNavigationSelected(item) }
		binding.bottomNavigation.setOnNavigationItemReselectedListener { item ->
			onTabReselected(item)
		}

		// If the LiveData already holds a tab, it is delivered when observation becomes active, so
		// the first screen comes from the view model and not from the bar.
		viewModel.getSelectedTab().observe(this) { tab -> onTabChanged(tab) }
	}

	private fun onTabNavigationSelected(item: MenuItem): Boolean {
		// Any item id other than the two listed, including the lines tab, maps to the route list.
		val tab = when (item.itemId) {
			R.id.tab_bus_stop_favorites -> Tab.FavoritesTab
			R.id.tab_bus_stops_map -> Tab.StopsMapTab
			else -> Tab.RoutesListTab
		}
		viewModel.selectTab(tab)
		return true
	}

	private fun onTabReselected(item: MenuItem) {
		// Nothing yet
	}

	private fun onTabChanged(tab: Tab) {
		showTab(tab)
		updateTitle(tab)
	}

	private fun showTab(tab: Tab) {
		// A repeated emission of the current tab returns early, so no empty transaction runs and
		// the toolbar state is left alone.
		if (selectedTab == tab) {
			return
		}

		val ft = supportFragmentManager.beginTransaction()
		ft.setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out)

		// Preserve old tab
		supportFragmentManager.findFragmentByTag(selectedTab?.tag)?.let { ft.hide(it) }

		// Select new tab
		supportFragmentManager.findFragmentByTag(tab.tag)?.let {
			ft.show(it)
		} ?: run {
			// The first visit creates the fragment and tags it with tab.tag; later visits find it
			// by that tag and only show it, keeping its state.
			ft.add(R.id.container, createFragment(tab), tab.tag)
		}

		// commit schedules the transaction, so the hide, show and add take effect after this
		// method returns.
		ft.commit()

		// Save selected tab
		selectedTab = tab

		// Adjust toolbar
		if (tab == Tab.StopsMapTab) {
			// Only the map tab hides the action bar; the other two tabs bring it back.
			supportActionBar?.hide()
		} else {
			supportActionBar?.show()
		}
	}

	private fun createFragment(tab: Tab): Fragment {
		return when (tab) {
			// The map fragment below receives the city center as Float coordinates plus the
			// literal 14f and 50000f as given.
			Tab.RoutesListTab -> RouteListFragment.newInstance(listOf(TransitConfigProvider.mtsBusType))
			Tab.FavoritesTab -> StopFavsListFragment.newInstance(listOf(TransitConfigProvider.mtsBusType))
			Tab.StopsMapTab ->
					StopsMapFragment.newInstance(
							listOf(TransitConfigProvider.mtsBusType),
									TransitConfigProvider.sanDiegoCenter.lat.toFloat(),
									TransitConfigProvider.sanDiegoCenter.lng.toFloat(),
									14f,
									50000f,
					)
		}
	}

	private fun updateTitle(tab: Tab) {
		supportActionBar?.setTitle(
				when (tab) {
					Tab.RoutesListTab -> getString(R.string.shared_tab_lines)
					Tab.FavoritesTab -> getString(R.string.shared_tab_next_bus_long)
					Tab.StopsMapTab -> getString(R.string.shared_tab_stops_map_long)
				},
		)
	}

	override fun onOptionsItemSelected(item: MenuItem): Boolean {
		when (item.itemId) {
			// The up arrow enabled in onCreate finishes this activity instead of navigating to a
			// parent.
			android.R.id.home -> {
				finish()
				return true
			}
		}
		return super.onOptionsItemSelected(item)
	}

	override fun onRouteSelected(route: UnivRoute) {
		val routeConfig = configurationsProvider.resolveContext(route.agencyAndType)
		// hasModelTrips is checked first, so a route with both flags opens the trip shapes screen;
		// a route with neither throws out of this callback.
		if (routeConfig.hasModelTrips) {
			DefaultSecondLevelActivity.startRouteTripShapes(
					this,
					routeConfig.themeId,
					route.agencyAndId,
					route.type,
			)
		} else if (routeConfig.hasRouteDetails) {
			DefaultSecondLevelActivity.startRouteTripPosters(
					this,
					routeConfig.themeId,
					route.agencyAndId,
					route.type,
			)
		} else {
			throw IllegalStateException("Check configuration Features for ${route.agencyAndType}")
		}
	}

	override fun onStopSelected(uiStop: UnivUiStop) {
		// The theme comes from the context resolved by the stop's own agencyAndType, not from a
		// fixed bus theme.
		DefaultSecondLevelActivity.startStopRouteTimes(
				this,
				configurationsProvider.resolveContext(uiStop.agencyAndType).themeId,
				uiStop
		)
	}

	companion object {
		fun start(context: Context) {
			// Starts the section with no extras, so it always opens on whatever tab the view model
			// supplies.
			Intent(context, MtsBusSectionActivity::class.java)
					.also { context.startActivity(it) }
		}
	}

	/**
	 * Map taps reach onStopSelected, which StopsMapListener declares too.
	 * A stop picked on the map opens the same stop screen as one picked from the favorites list.
	 */
	fun onStopMapSelected(uiStop: UnivUiStop) {
		DefaultSecondLevelActivity.startStopRouteTimes(
				this,
				configurationsProvider.resolveContext(uiStop.agencyAndType).themeId,
				uiStop
		)
	}
}
