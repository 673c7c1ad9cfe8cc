/*
 * Checks the purchase screen in both entitlement states. With Purchases.testingActiveEntitlement
 * null, the screen lists the monthly and annual packages with their prices. With the field set, it
 * names the owned product and hides the packages. The After hook clears the static field, so later
 * tests start unpaid.
 */
package premium

import android.view.View
import android.widget.TextView
import com.revenuecat.purchases.EntitlementInfo
import com.revenuecat.purchases.Purchases
import com.torravel.purchases.lib.ui.PurchasesActivity
import com.torravel.sandiegotrolleybus.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import testing.AppTest

@RunWith(RobolectricTestRunner::class)
class PremiumTest : AppTest() {

    @After
    fun unpaid() {
        Purchases.testingActiveEntitlement = null
    }

    private fun text(view: View, id: Int) = view.requireViewById<TextView>(id).text.toString()

    @Test
    fun showsThePackagesWhenUnpaidAndTheEntitlementWhenActive() {
        val offer = Robolectric.buildActivity(PurchasesActivity::class.java).setup().get().window.decorView
        waitUntil { offer.requireViewById<View>(R.id.premiumPackagesLl).isShown }
        assertEquals("Premium (monthly): $1.99", text(offer, R.id.premiumNonAnnualTv))
        assertEquals("Premium (annual): $14.99", text(offer, R.id.premiumAnnualTv))

        // The field is set before the second activity is built, so that activity starts in the
        // owned state.
        Purchases.testingActiveEntitlement = EntitlementInfo("premium", true, null, "premium_annual")
        val owned = Robolectric.buildActivity(PurchasesActivity::class.java).setup().get().window.decorView
        // The wait is on the progress view going away, because in the owned state the packages
        // never become visible.
        waitUntil { !owned.requireViewById<View>(R.id.premiumProgress).isShown }
        assertEquals("Premium is active (premium_annual). Thank you!", text(owned, R.id.premiumMessageTv))
        assertFalse(owned.requireViewById<View>(R.id.premiumPackagesLl).isShown)
    }
}
