/*
 * Runs the trolley section screen: a bottom bar switches between a route list, stop favorites and
 * a stops map, each fragment given a list holding only TransitConfigProvider.mtsTrolleyType. Bar
 * taps only call TabViewModel.selectTab; the observed selection then drives both the fragment swap
 * and the toolbar title. Fragments are created on a tab's first visit, tagged with the tab's tag,
 * and later hidden or shown rather than recreated, while selectedTab remembers the visible tab.
 * Route and stop picks from the fragments go through a configuration context resolved from
 * agencyAndType, which chooses the theme and the detail screen.
 */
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
import app.stopfavs.StopFavsListFragment
import app.config.TransitConfigProvider
import app.transit.data.TransitConfigContext
import ui.stopsmap.StopsMapFragment
import app.ui.tabs.Tab
import app.ui.tabs.TabViewModel

class MtsTrolleySectionActivity :
        BaseActivity(),
        RouteListFragment.RouteListListener,
        StopsMapFragment.StopsMapListener,
        StopFavsListFragment.Listener {


	/**
	 * Set in onCreate; reading it before then throws, since it is lateinit.
	 */
	private lateinit var binding: ActivityMtsTrolleySectionBinding
	private val viewModel: TabViewModel by viewModel()
	private val configurationsProvider: TransitConfigContext by inject()
	/**
	 * Null until the first tab is shown; showTab compares against it and uses its tag to hide the
	 * outgoing fragment.
	 */
	private var selectedTab: Tab? = null

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		binding = ActivityMtsTrolleySectionBinding.inflate(layoutInflater)
		setContentView(binding.root)

		setSupportActionBar(binding.toolbar)
		supportActionBar?.setDisplayHomeAsUpEnabled(true)
		supportActionBar?.setDisplayShowHomeEnabled(true)

		binding.bottomNavigation.setOnNavigationItemSelectedListener { item -> onTabNavigationSelected(item) }
		binding.bottomNavigation.setOnNavigationItemReselectedListener { item ->
			onTabReselected(item)
		}

		viewModel.getSelectedTab().observe(this) { tab -> onTabChanged(tab) }
	}

	private fun onTabNavigationSelected(item: MenuItem): Boolean {
		val tab = when (item.itemId) {
			// Ids other than these two trolley tab ids, including the lines tab, all select the
			// route list.
			R.id.tab_stop_favorites -> Tab.FavoritesTab
			R.id.tab_stops_map -> Tab.StopsMapTab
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
		// Re-selecting the visible tab returns here, before any transaction or toolbar change.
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
			// No fragment found under tab.tag means a first visit, so one is built and added;
			// otherwise the existing fragment is shown with its state intact.
			ft.add(R.id.container, createFragment(tab), tab.tag)
		}

		ft.commit()

		// Save selected tab
		selectedTab = tab

		// Adjust toolbar
		if (tab == Tab.StopsMapTab) {
			// The toolbar is hidden only on the map tab and shown again on the others.
			supportActionBar?.hide()
		} else {
			supportActionBar?.show()
		}
	}

	private fun createFragment(tab: Tab): Fragment {
		return when (tab) {
			Tab.RoutesListTab -> RouteListFragment.newInstance(listOf(TransitConfigProvider.mtsTrolleyType))
			// Only this favorites title differs from the bus section, using app_next_trolley_long.
			Tab.FavoritesTab -> StopFavsListFragment.newInstance(listOf(TransitConfigProvider.mtsTrolleyType))
			Tab.StopsMapTab ->
					StopsMapFragment.newInstance(
							listOf(TransitConfigProvider.mtsTrolleyType),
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
					Tab.FavoritesTab -> getString(R.string.app_next_trolley_long)
					Tab.StopsMapTab -> getString(R.string.shared_tab_stops_map_long)
				},
		)
	}

	override fun onOptionsItemSelected(item: MenuItem): Boolean {
		when (item.itemId) {
			android.R.id.home -> {
				finish()
				return true
			}
		}
		return super.onOptionsItemSelected(item)
	}

	override fun onRouteSelected(route: UnivRoute) {
		val routeConfig = configurationsProvider.resolveContext(route.agencyAndType)
		// A route with hasModelTrips opens trip shapes even if hasRouteDetails is also set; with
		// neither flag, IllegalStateException leaves this callback.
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
		// The theme is resolved per stop from its agencyAndType, the same as in onStopMapSelected.
		DefaultSecondLevelActivity.startStopRouteTimes(
				this,
				configurationsProvider.resolveContext(uiStop.agencyAndType).themeId,
				uiStop
		)
	}

	/**
	 * Map taps reach onStopSelected, which StopsMapListener declares too.
	 * Map selections lead to the same stop screen as favorites selections.
	 */
	fun onStopMapSelected(uiStop: UnivUiStop) {
		DefaultSecondLevelActivity.startStopRouteTimes(
				this,
				configurationsProvider.resolveContext(uiStop.agencyAndType).themeId,
				uiStop
		)
	}

	companion object {
		fun start(context: Context) {
			// The intent carries no extras; the opening tab comes from TabViewModel.
			Intent(context, MtsTrolleySectionActivity::class.java)
					.also { context.startActivity(it) }
		}
	}
}
