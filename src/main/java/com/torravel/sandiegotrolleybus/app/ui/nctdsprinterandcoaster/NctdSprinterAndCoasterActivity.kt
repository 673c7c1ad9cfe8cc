/*
 * Runs the same three-tab pattern for the sprinter and coaster section, with each fragment given
 * both nctdSprinterType and nctdCoasterType. Tab taps go through TabViewModel, and the
 * selected-tab observer drives showTab and updateTitle. showTab detaches the previous tab's
 * fragment and reattaches or creates the next one under tab.tag. In this section the map tab uses
 * StopsMapWithTripShapesFragment, and stop and route picks are forwarded to
 * DefaultSecondLevelActivity with the resolved themeId.
 */
package com.torravel.sandiegotrolleybus.app.ui.nctdsprinterandcoaster

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import androidx.fragment.app.Fragment
import base.BaseActivity
import com.torravel.sandiegotrolleybus.R
import com.torravel.sandiegotrolleybus.databinding.ActivityNctdSprinterAndCoasterSectionBinding
import com.torravel.univ.domain.entities.UnivRoute
import com.torravel.univ.domain.entities.UnivUiStop
import com.torravel.univ.lib.ui.DefaultSecondLevelActivity
import com.alrofen.transit.shared.mvp.presenter.BasePresenter
import app.config.TransitConfigProvider
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import app.ui.tabs.Tab
import app.ui.tabs.TabViewModel
import routelist.RouteListFragment
import app.ui.stopsmap.StopsMapWithTripShapesFragment
import app.stopfavs.StopFavsListFragment
import app.transit.data.TransitConfigContext

/**
 * Implements StopsMapWithTripShapesFragmentListener instead of the plain stops map listener, so
 * map picks come back through that interface.
 */
class NctdSprinterAndCoasterActivity : BaseActivity(), RouteListFragment.RouteListListener, StopsMapWithTripShapesFragment.StopsMapWithTripShapesFragmentListener, StopFavsListFragment.Listener {

  private lateinit var binding: ActivityNctdSprinterAndCoasterSectionBinding
  private val tabViewModel by viewModel<TabViewModel>()
  private val configurationsProvider by inject<TransitConfigContext>()
  /**
   * Null until the first showTab, so the first selected tab always passes the equality guard.
   */
  private var selectedTab: Tab? = null

  /**
   * This screen has no presenter; the getter always returns null.
   */
  override val basePresenter: BasePresenter? get() = null

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    binding = ActivityNctdSprinterAndCoasterSectionBinding.inflate(layoutInflater)
    setContentView(binding.root)

    setSupportActionBar(binding.toolbar)
    supportActionBar?.setDisplayHomeAsUpEnabled(true)
    supportActionBar?.setDisplayShowHomeEnabled(true)

    // Returning true marks the tapped item as selected in the bottom nav.
    binding.bottomNav.setOnNavigationItemSelectedListener { item -> handleNavigationSelected(item) }
    // The reselect listener absorbs taps on the current item so that they do not reach
    // handleNavigationSelected.
    binding.bottomNav.setOnNavigationItemReselectedListener { onNavigationReselected(it) }

    tabViewModel.getSelectedTab().observe(this) { onTabSelected(it) }
  }

  private fun handleNavigationSelected(item: MenuItem): Boolean {
    // These ids differ from the bus screen's ids; any id not listed falls to RoutesListTab.
    val tab = when (item.itemId) {
      R.id.tab_stop_favorites -> Tab.FavoritesTab
      R.id.tab_stops_map -> Tab.StopsMapTab
      else -> Tab.RoutesListTab
    }

    // Selection takes effect only through the observer registered in onCreate.
    tabViewModel.selectTab(tab)
    return true
  }

  private fun onNavigationReselected(item: MenuItem) {
    // Reselecting the current tab does nothing
  }

  private fun onTabSelected(tab: Tab) {
    showTab(tab)
    // Update title of Toolbar
    updateTitle(tab)
  }

  private fun updateTitle(tab: Tab) {
    // A Tab value with no branch here or in createTabFragment fails compilation, because both
    // whens have no else.
    val title = when (tab) {
      Tab.FavoritesTab -> getString(R.string.app_next_train_tram_long)
      Tab.RoutesListTab -> getString(R.string.shared_tab_lines)
      Tab.StopsMapTab -> getString(R.string.shared_tab_stops_map_long)
    }
    supportActionBar?.title = title
  }

  private fun createTabFragment(tab: Tab): Fragment {
    return when (tab) {

      Tab.FavoritesTab -> {
        // Both types are passed in each fragment's list, so one tab mixes stops or routes from the
        // two services.
        StopFavsListFragment.newInstance(listOf(TransitConfigProvider.nctdSprinterType, TransitConfigProvider.nctdCoasterType))
      }
      Tab.RoutesListTab -> {
        RouteListFragment.newInstance(listOf(TransitConfigProvider.nctdSprinterType, TransitConfigProvider.nctdCoasterType))
      }
      Tab.StopsMapTab -> {
        // Centers on TransitConfigProvider.sanDiegoCenter, not a per-service config; 14f and 50 *
        // 1000f (50000f) follow the two coordinates.
        StopsMapWithTripShapesFragment.newInstance(listOf(TransitConfigProvider.nctdSprinterType, TransitConfigProvider.nctdCoasterType),
          TransitConfigProvider.sanDiegoCenter.lat.toFloat(), TransitConfigProvider.sanDiegoCenter.lng.toFloat(), 14f, 50 * 1000f)
      }
    }
  }

  private fun showTab(tab: Tab) {
    // Ignores a repeat of the shown tab, so one tab never gets two fragments.
    if (selectedTab == tab) return

    supportFragmentManager.beginTransaction().apply {
      // Must precede detach and attach, because custom animations apply only to later operations.
      setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out)

      // Detach leaves the fragment in the manager, where the tab.tag lookup below can find it
      // again.
      supportFragmentManager.findFragmentByTag(selectedTab?.tag)?.let { detach(it) }

      // Finding nothing by tag means this tab has not been shown yet. Each tab.tag must be
      // unique or the wrong fragment gets reattached.
      supportFragmentManager.findFragmentByTag(tab.tag)?.let { attach(it) } ?: run {
        val fragment = createTabFragment(tab)
        add(R.id.container, fragment, tab.tag)
      }

      // The transaction is scheduled, not executed immediately.
      commit()
    }

    // Recorded after the commit so that the next switch detaches this fragment.
    selectedTab = tab

    // Hides the action bar on the map tab and shows it on the others, so switching tabs restores
    // the bar.
    if (tab == Tab.StopsMapTab) {
      supportActionBar?.hide()
    }
    else {
      supportActionBar?.show()
    }
  }

  companion object {

    fun start(context: Context) {
      val intent = Intent(context, NctdSprinterAndCoasterActivity::class.java)
      context.startActivity(intent)
    }
  }

  /**
   * Resolves the stop's agencyAndType to a config context and opens its route times with that
   * context's themeId.
   */
  override fun onStopSelected(uiStop: UnivUiStop) {
    val context = configurationsProvider.resolveContext(uiStop.agencyAndType)
    DefaultSecondLevelActivity.startStopRouteTimes(this, context.themeId, uiStop)
  }

  override fun onOptionsItemSelected(item: MenuItem): Boolean {
    // Up finishes this activity instead of navigating to a parent.
    if (item.itemId == android.R.id.home) {
      finish()
      return true
    }

    return super.onOptionsItemSelected(item)
  }

  // MARK: RouteListListener
  override fun onRouteSelected(route: UnivRoute) {
    val config = configurationsProvider.resolveContext(route.agencyAndType)
    // The first true flag wins: trip shapes before posters; a route with neither flag throws
    // IllegalStateException.
    when {
      config.hasModelTrips -> DefaultSecondLevelActivity.startRouteTripShapes(this, config.themeId, route.agencyAndId, route.type)
      config.hasRouteDetails -> DefaultSecondLevelActivity.startRouteTripPosters(this, config.themeId, route.agencyAndId, route.type)
      else -> throw IllegalStateException("Check configuration Features for ${route.agencyAndType}")
    }
  }

  /**
   * Stops picked on the shapes map reach onStopSelected, which its listener declares too; both open
   * the same stop screen.
   */
  fun onShapesMapStopSelected(uiStop: UnivUiStop) {
    val context = configurationsProvider.resolveContext(uiStop.agencyAndType)
    DefaultSecondLevelActivity.startStopRouteTimes(this, context.themeId, uiStop)
  }
}
