/*
 * Draws PurchasesViewModel's PurchaseStatus into one layout: a progress indicator, a block with
 * the packages and a message line. Each status update sets which views are visible and rewrites
 * the message. The title's visibility is set once, from the arguments. Package texts are written
 * only for AvailablePackages; in other states they stay hidden.
 */
package premium

import android.os.Bundle
import android.text.format.DateFormat
import android.view.View
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import app.purchases.PurchasesViewModel
import app.purchases.PurchasesViewModel.PurchaseStatus
import com.revenuecat.purchases.EntitlementInfo
import com.revenuecat.purchases.Package
import com.torravel.sandiegotrolleybus.R
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * The premium screen: the subscription packages on offer, or the user's active entitlement. It is
 * the Premium tab of the main screen and the content of PurchasesActivity.
 */
class PremiumFragment : Fragment(R.layout.fragment_premium) {

    private val viewModel: PurchasesViewModel by viewModel()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // requireArguments throws if the fragment was created without arguments, so it should be
        // built with newInstance.
        view.requireViewById<View>(R.id.premiumTitleTv).isVisible = requireArguments().getBoolean(ARG_SHOW_TITLE)
        viewModel.observeState().observe(viewLifecycleOwner) { show(view, it) }
    }

    private fun show(view: View, status: PurchaseStatus) {
        // The packages block shows only for AvailablePackages, so package texts from an earlier
        // offer are hidden in the other states.
        view.requireViewById<View>(R.id.premiumProgress).isVisible = status == PurchaseStatus.Loading
        view.requireViewById<View>(R.id.premiumPackagesLl).isVisible = status is PurchaseStatus.AvailablePackages
        view.requireViewById<TextView>(R.id.premiumMessageTv).text = when (status) {
            // While loading, the message is blank and only the progress indicator shows.
            PurchaseStatus.Loading -> ""
            PurchaseStatus.Unavailable -> getString(R.string.premium_unavailable)
            is PurchaseStatus.AvailablePackages -> {
                // Both package lines are filled in while the message is chosen, before the offer
                // text is returned.
                view.requireViewById<TextView>(R.id.premiumNonAnnualTv).text = describe(status.nonAnnualPackage)
                view.requireViewById<TextView>(R.id.premiumAnnualTv).text = describe(status.annualPackage)
                getString(R.string.premium_offer)
            }
            is PurchaseStatus.CurrentPurchaseStatus -> describe(status.entitlementInfo)
        }
    }

    /**
     * The product's title and its store-formatted price, e.g. a title "Monthly" and price "$2.99"
     * give "Monthly: $2.99".
     */
    private fun describe(pkg: Package) = "${pkg.product.title}: ${pkg.product.price.formatted}"

    private fun describe(entitlement: EntitlementInfo): String {
        val active = getString(R.string.premium_active, entitlement.productIdentifier)
        // Without an expiration date only the active line is shown. Otherwise a second line gives
        // the date in the device's short date format.
        val expiration = entitlement.expirationDate ?: return active
        return "$active\n" + getString(R.string.premium_until, DateFormat.getDateFormat(requireContext()).format(expiration))
    }

    companion object {
        private const val ARG_SHOW_TITLE = "show_title"

        /** [showTitle]: the screen shows its own title, where the host has none for it. */
        fun newInstance(showTitle: Boolean = false) = PremiumFragment().apply {
            // Defaults to false, so the title stays hidden unless the caller asks for it.
            arguments = bundleOf(ARG_SHOW_TITLE to showTitle)
        }
    }
}
