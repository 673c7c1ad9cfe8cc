/*
 * Shows the purchases screen: onCreate sets the layout, then adds a new premium fragment into the
 * container view.
 */
package com.torravel.purchases.lib.ui

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import premium.PremiumFragment
import resources.PurchasesIds
import resources.PurchasesLayouts

class PurchasesActivity : AppCompatActivity() {

    companion object {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(PurchasesLayouts.LAYOUT)

        supportFragmentManager.beginTransaction().also {
            it.add(
                PurchasesIds.CONTAINER,
                PremiumFragment.newInstance(),
            )
            // commit schedules the transaction, so the fragment attaches after onCreate returns
            // rather than immediately.
            it.commit()
        }
    }

}
