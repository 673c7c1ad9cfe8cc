/*
 * Shows the account screen: a header that animates between loading, signed-out and signed-in
 * layouts, and a navigation menu of support, data-source, privacy, license and share entries.
 * State and one-shot events both come from the injected AccountViewModel. handleState maps each
 * state to a header transition, and the event observer in onViewCreated turns each event into an
 * activity launch, a toast, a browser page or a call to the host. Clicks and menu selections do
 * not navigate by themselves; they call the view model, which answers through an event.
 */
package app.ui.fragments

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.annotation.IdRes
import androidx.fragment.app.Fragment
import com.torravel.sandiegotrolleybus.R
import app.account.AccountViewModel
import app.account.AccountViewModel.AccountEvent
import app.account.AccountViewModel.AccountState
import com.torravel.sandiegotrolleybus.app.ui.DataSourcesActivity
import com.torravel.sandiegotrolleybus.app.ui.SupportActivity
import com.torravel.sandiegotrolleybus.databinding.FragmentAccountBinding
import app.viewmodel.EventObserver
import support.util.openUrl
import com.bumptech.glide.Glide
import com.alrofen.gdpr.lib.ui.GdprSettingsActivity2
import com.alrofen.transit.shared.mvp.domain.entities.User
import com.alrofen.transit.shared.mvp.domain.entities.exhaustive
import com.google.android.gms.oss.licenses.OssLicensesMenuActivity
import com.google.android.material.navigation.NavigationView
import imaging.ImageOptions
import org.koin.android.ext.android.inject

class AccountFragment : Fragment(), NavigationView.OnNavigationItemSelectedListener {

  /**
   * Resolved from Koin lazily, on first access.
   */
  private val viewModel: AccountViewModel by inject()
  /**
   * Non-null only from onCreateView to onDestroyView; cleared there so the fragment does not keep
   * a destroyed view tree.
   */
  private var binding: FragmentAccountBinding? = null
  /**
   * Set only when the host context implements AccountListener; otherwise it stays null and share
   * requests are dropped.
   */
  private var listener: AccountListener? = null

  private fun showLoadingState() {
    transitionToState(R.id.loadingState)
  }

  private fun showAnonymousState() {
    transitionToState(R.id.anonymousState)
  }

  /**
   * The header text and avatar are bound before the transition starts, so the signed-in layout
   * appears already filled.
   */
  private fun showUser(user: User) {
    getBinding().header.userNameTv.text = user.displayName
    getBinding().header.userEmailTv.text = user.email
    Glide.with(this).load(user.photoUrl).apply(ImageOptions.avatarOptions()).into(getBinding().header.userPhotoIv)

    transitionToState(R.id.signedInState)
  }

  /**
   * Throws NullPointerException if called before onCreateView or after onDestroyView.
   */
  private fun getBinding() = binding!!

  // The delegated property's own getter has this JVM name.
  @JvmName("requireViewModel")
  private fun getViewModel() = viewModel

  /**
   * Reading exhaustive on the result makes this when an expression, so the compiler requires a
   * branch for every AccountState case.
   */
  private fun handleState(state: AccountState) {
    when (state) {
      is AccountState.UserSignedIn -> showUser(state.user)
      AccountState.SignedOut -> showAnonymousState()
      AccountState.Loading -> showLoadingState()
    }.exhaustive
  }

  private fun onSignInClicked(view: View) {
    getViewModel().onSignInPressed()
  }

  private fun onDeveloperPageClicked(view: View) {
    getViewModel().showDeveloperPage()
  }

  // Animates the header from its current state to the given constraint set
  private fun transitionToState(@IdRes id: Int) {
    // Starting from the MotionLayout's current state lets any of the three states be reached from
    // any other, with a 500 ms duration each time.
    getBinding().header.motionLayout.setTransition(getBinding().header.motionLayout.currentState, id)
    getBinding().header.motionLayout.setTransitionDuration(500)
    getBinding().header.motionLayout.transitionToEnd()
  }

  /**
   * Unknown ids fall through the when, and every selection, known or not, is reported as handled
   * by returning true.
   */
  override fun onNavigationItemSelected(item: MenuItem): Boolean {
    when (item.itemId) {
      R.id.nav_email -> getViewModel().showSupport()
      R.id.nav_data_sources -> getViewModel().showDataSources()
      R.id.nav_terms_privacy -> getViewModel().showPrivacySettings()
      R.id.nav_oss_licenses -> getViewModel().showOssLicenses()
      R.id.nav_share_app -> getViewModel().showShareApp()

      //Ignore unhandled options
    }

    return true
  }

  override fun onAttach(context: Context) {
    super.onAttach(context)
    // Any other host leaves listener null.
    if (context is AccountListener) listener = context
  }

  override fun onCreateView(
    inflater: LayoutInflater, container: ViewGroup?,
    savedInstanceState: Bundle?): View {
    binding = FragmentAccountBinding.inflate(inflater, container, false)
    return getBinding().root
  }

  override fun onDestroyView() {
    super.onDestroyView()
    binding = null
  }

  override fun onDetach() {
    // Cleared before detaching so the fragment holds no reference to the host.
    listener = null
    super.onDetach()
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    // Both observers use viewLifecycleOwner, so they stop with the view and are registered again
    // for each new view.
    viewModel.getState().observe(viewLifecycleOwner) { state -> handleState(state) }
    viewModel.getEvents().observe(viewLifecycleOwner, EventObserver { ev ->
      when (ev) {
        AccountEvent.ShowDeveloperPage -> {
          requireContext().openUrl("https://www.developer.example")
        }
        AccountEvent.ShowDataSources -> {
          DataSourcesActivity.launch(requireContext())
        }
        AccountEvent.ShowSignInFailed -> {
          Toast.makeText(
            requireContext(),
            getString(R.string.shared_it_has_not_been_possible_to_sign_in),
            Toast.LENGTH_SHORT).show()
        }
        AccountEvent.ShowSupport -> {
          SupportActivity.launch(requireContext())
        }
        AccountEvent.ShowPrivacySettings -> {
          GdprSettingsActivity2.start(requireContext())
        }
        AccountEvent.ShowOssLicenses -> {
          // The license screen's title is set on the class before the activity is started.
          OssLicensesMenuActivity.setActivityTitle(getString(R.string.shared_os_licenses))
          startActivity(Intent(requireContext(), OssLicensesMenuActivity::class.java))
        }
        AccountEvent.ShowShareApp -> {
          // Does nothing when the host is not an AccountListener.
          listener?.onShareAppRequested()
        }
      }.exhaustive
    })

    getBinding().header.signInBt.setOnClickListener { onSignInClicked(it) }
    getBinding().navView.setNavigationItemSelectedListener(this)
    getBinding().signOutBt.setOnClickListener { onDeveloperPageClicked(it) }
    getBinding().versionTv.text = "1.0.6.gab28"
  }

  companion object {
    fun newInstance(): AccountFragment {
      return AccountFragment()
    }
  }

  interface AccountListener {

    fun onShareAppRequested()
  }
}
