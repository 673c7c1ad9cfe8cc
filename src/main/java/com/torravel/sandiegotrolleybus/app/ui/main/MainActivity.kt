/*
 * Hosts the app's bottom-bar navigation and reacts to app-wide startup state. onCreate wires the
 * helper objects, then observes the view model's AppState and selected-tab LiveData: state changes
 * lead to compatibility handling, a sign-in error dialog or the GDPR consent dialog, and Ready
 * reveals the bottom bar. Bottom-bar taps go to the view model, which feeds the chosen tab back
 * into showTab, where fragments are hidden and shown rather than replaced. Banner ads are
 * collected only while the screen is started, and the public methods at the end pass calls
 * straight to the checker, login and update helpers.
 */
package com.torravel.sandiegotrolleybus.app.ui.main

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import updatecheck.UpdateCheck
import com.torravel.sandiegotrolleybus.R
import com.torravel.sandiegotrolleybus.databinding.ActivityMainBinding
import com.alrofen.transit.shared.mvp.domain.entities.AppState
import com.alrofen.transit.shared.mvp.domain.entities.exhaustive
import adsprovider.BannerAdsProvider
import gdpr.GdprConsentFragment
import app.ui.fragments.AccountFragment
import app.ui.fragments.HomeFragment
import logging.Logger
import app.account.MainViewModel
import kotlinx.coroutines.launch
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import premium.PremiumFragment
import share.ShareFragment
import ui.dialog.LoginRequiredDialog
import ui.dialog.PlayServicesChecker
import update.UpdateHelper
import support.util.makeInvisible
import support.util.showView

class MainActivity : AppCompatActivity(), GdprConsentFragment.GdprListener, AccountFragment.AccountListener {

    private lateinit var binding: ActivityMainBinding

    private val compatibilityManager = PlayServicesChecker()
    private val loginHelper = LoginRequiredDialog()
    private val updateHelper = UpdateHelper()

    private val mainViewModel: MainViewModel by viewModel()
    private val bannerAdsProvider: BannerAdsProvider by inject()
    private var currentTab: MainViewModel.Tab? = null

    private val startTimeMillis = System.currentTimeMillis()

    /* lifecycle */

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only results whose request code the compatibility checker recognizes are forwarded;
        // every result still reaches super.
        if (isCompatibilityRequest(requestCode)) {
            forwardActivityResult(resultCode, data)
        }

        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme has to be set before super.onCreate and inflation for this activity's views to
        // use it.
        setTheme(R.style.AppTheme)

        super.onCreate(savedInstanceState)

        binding = ActivityMainBinding.inflate(layoutInflater)

        setContentView(binding.root)

        Logger.i("Main Activity onCreate")

        // resetCompatibility is the callback the checker runs once the user has resolved the
        // compatibility problem.
        setupCompatibilityCheck(this, mainViewModel::resetCompatibility)

        // Both login actions are empty; of the login helper, only showExitDialog is used, for the
        // anonymous sign-in failure.
        setupLoginActions(this, showLoginAction = {}) {}

        mainViewModel.observeAppState().observe(this, ::onAppStateChanged)

        mainViewModel.observeSelectedTab().observe(this, ::showTab)

        // The bottom bar stays hidden until onAppStateChanged receives AppState.Ready.
        binding.bottomBar.makeInvisible()
        // The item is selected before the listener is attached, so this does not call
        // onNavigationItemSelected; the tab actually shown comes from observeSelectedTab.
        binding.bottomBar.selectedItemId = R.id.tab_home
        binding.bottomBar.setOnNavigationItemSelectedListener(::onNavigationItemSelected)
        binding.bottomBar.setOnNavigationItemReselectedListener(::onNavigationItemReselected)

        // mainViewModel is passed as the UpdateCheck, and the activity serves as both context and
        // lifecycle owner.
        setupUpdateChecks(this, binding.rootCl, mainViewModel, this)

        showBannerAds()
    }

    /* handlers */

    private fun onAppStateChanged(state: AppState) {
        // Used as an expression via exhaustive, so a new AppState case has to be handled here
        // before this compiles.
        when (state) {
            AppState.Initializing -> {
                Logger.i("App is initializing")
            }
            AppState.AppNotCompatibleButResolvable -> {
                showCompatibilityResolution()
            }
            AppState.AppNotCompatible -> {
                showAppNotCompatible()
            }
            AppState.UnableToAnonymousSignIn -> {
                /* unable to initialize */
                showAnonymousSignInError()
            }
            AppState.GdprPending -> {
                showGdprNotice()
            }
            AppState.Ready -> {
                binding.bottomBar.showView()
                // The elapsed time counts from startTimeMillis, which is set when the activity
                // object is constructed, not in onCreate.
                Logger.i("App is ready in ${System.currentTimeMillis() - startTimeMillis}ms")
            }
        }.exhaustive
    }

    private fun showGdprNotice() {
        // Looking the dialog up by tag reuses an existing consent fragment instead of adding a
        // second one.
        val fragment = supportFragmentManager?.findFragmentByTag("gdprNotice")

        if (fragment == null) {
            Logger.i("gdprNotice Fragment is null")
            GdprConsentFragment.getInstance().show(supportFragmentManager, "gdprNotice")
        } else {
            Logger.i("reusing fragment")
            supportFragmentManager.beginTransaction().apply {
                show(fragment)
                commit()
            }
        }
    }

    private fun showTab(tab: MainViewModel.Tab) {
        // A repeated delivery of the tab already on screen commits nothing.
        if (currentTab == tab) return

        val fragmentTransaction = supportFragmentManager.beginTransaction()

        fragmentTransaction.setCustomAnimations(
            android.R.animator.fade_in, android.R.animator.fade_out
        )

        // On the first call currentTab is null, so nothing is hidden.
        supportFragmentManager
            .findFragmentByTag(currentTab?.tag)
            ?.let { currentFragment ->
                fragmentTransaction.hide(currentFragment)
            }

        // A tab's fragment is created and added under its tag only the first time; later switches
        // find it by tag and show it again, so hidden tabs keep their fragments and state.
        supportFragmentManager
            .findFragmentByTag(tab.tag)
            ?.let { currentFragment ->
                fragmentTransaction.show(currentFragment)
            }
            ?: fragmentTransaction.add(R.id.container, createFragmentForTab(tab), tab.tag)

        fragmentTransaction.commit()

        // The window background is set only once, after the first tab has been committed
        if (isFirstTabSelection) {
            isFirstTabSelection = false
            fragmentTransaction.runOnCommit(::scheduleBackgroundColor)
        }

        currentTab = tab
    }

    /**
     * Starts true and is cleared by the first showTab call, so the background step in showTab runs
     * at most once per activity instance.
     */
    private var isFirstTabSelection = true

    private fun createFragmentForTab(tab: MainViewModel.Tab): Fragment {
        return when (tab) {
            MainViewModel.Tab.HomeTab -> HomeFragment.newInstance()
            MainViewModel.Tab.AdminTab -> AccountFragment.newInstance()
            MainViewModel.Tab.PremiumTab -> PremiumFragment.newInstance(true)
            MainViewModel.Tab.ShareTab -> ShareFragment.newInstance()
        }
    }

    private fun scheduleBackgroundColor() {
        // The color is applied 500 ms after the call rather than immediately.
        binding.rootCl.postDelayed(::applyBackgroundColor, 500)
    }

    private fun applyBackgroundColor() {
        binding.rootCl.setBackgroundColor(ContextCompat.getColor(this, R.color.app_color_background))
    }

    private fun onNavigationItemSelected(item: MenuItem): Boolean {
        // Any item id not listed here, including tab_share, maps to ShareTab.
        val tab = when (item.itemId) {
            R.id.tab_admin -> MainViewModel.Tab.AdminTab
            R.id.tab_home -> MainViewModel.Tab.HomeTab
            R.id.tab_premium -> MainViewModel.Tab.PremiumTab
            else -> MainViewModel.Tab.ShareTab
        }

        // The tab is not shown here; showTab runs when the view model emits the selection.
        mainViewModel.selectTab(tab)

        // Returning true lets the bottom bar mark the tapped item as selected.
        return true
    }

    /**
     * Reselecting the current item neither reloads nor resets that tab.
     */
    private fun onNavigationItemReselected(item: MenuItem) {
        /* intentionally do nothing */
    }

    override fun onGdprDialogDismissed() {
        // Once consent is dismissed, the view model reruns its final checks, which can move the
        // state on to Ready.
        mainViewModel.retryFinalChecks()
    }

    override fun onShareAppRequested() {
        // Because the selection listener is attached, this goes through onNavigationItemSelected
        // and ends in ShareTab.
        binding.bottomBar.selectedItemId = R.id.tab_share
    }

    /**
     * Keeps the banner the ads provider holds (none for premium users) in the container above the
     * bottom bar while the screen is started.
     */
    private fun showBannerAds() {
        lifecycleScope.launch {
            // Collection stops when the screen leaves STARTED and resumes from the flow when it
            // returns.
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                bannerAdsProvider.adViewFlow.collect { adView ->
                    binding.adContainer.removeAllViews()
                    adView?.let {
                        (it.parent as? ViewGroup)?.removeView(it)
                        binding.adContainer.addView(it)
                    }
                }
            }
        }
    }

    fun setupUpdateChecks(
        context: Context,
        snackbarRootView: View,
        checkUpdateViewModel: UpdateCheck,
        lifecycleOwner: LifecycleOwner
    ) {
        // Hands the snackbar root, update checker and lifecycle owner to UpdateHelper unchanged.
        updateHelper.setupUpdateChecks(context, snackbarRootView, checkUpdateViewModel, lifecycleOwner)
    }

    fun forwardActivityResult(resultCode: Int, data: Intent?) {
        compatibilityManager.onActivityResult(resultCode, data)
    }

    fun setupLoginActions(
        activity: AppCompatActivity,
        showLoginAction: () -> Unit,
        hideLoginAction: () -> Unit
    ) {
        loginHelper.setActions(activity, showLoginAction, hideLoginAction)
    }

    fun setupCompatibilityCheck(activity: AppCompatActivity, onUserFixedCompatibility: () -> Unit) {
        compatibilityManager.setup(activity, onUserFixedCompatibility)
    }

    fun isCompatibilityRequest(requestCode: Int): Boolean {
        // onActivityResult relies on this to decide whether a result belongs to the compatibility
        // checker.
        return compatibilityManager.isResolutionRequest(requestCode)
    }

    fun showCompatibilityResolution() {
        // Called for AppNotCompatibleButResolvable, when the problem can still be resolved.
        compatibilityManager.checkAvailability()
    }

    fun showAppNotCompatible() {
        // Called for AppNotCompatible, the state that has no resolution.
        compatibilityManager.showErrorAndFinish()
    }

    fun showAnonymousSignInError() {
        // Called for UnableToAnonymousSignIn.
        loginHelper.showExitDialog()
    }

}
