/*
 * Shows and edits the current user's third-party consent, beside the links to the legal texts. The
 * switch is filled from GdprRepository inside lifecycleScope, using the uid read once in onCreate,
 * and only after that is it enabled and given its listener.
 */
package com.alrofen.gdpr.lib.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.CompoundButton
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import auth.Authenticator
import com.torravel.sandiegotrolleybus.R
import kotlinx.coroutines.launch
import legal.LegalUrls
import org.koin.android.ext.android.inject
import repository.GdprRepository

/**
 * The consent settings: the signed-in user's third-party (personalised ads) consent, which the user
 * can change, and the links to the terms of use and the privacy policy.
 */
class GdprSettingsActivity2 : AppCompatActivity() {

    private val gdprRepository: GdprRepository by inject()
    private val authenticator: Authenticator by inject()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_gdpr_settings)
        LegalUrls.bindLinks(this, requireViewById(R.id.gdprTermsTv), requireViewById(R.id.gdprPrivacyTv))

        // The uid is read once, and every later consent write uses this value.
        val uid = authenticator.getUserId()
        val thirdParty = requireViewById<CompoundButton>(R.id.gdprThirdPartySwitch)
        lifecycleScope.launch {
            thirdParty.isChecked = gdprRepository.retrieveUserConsentData(uid).thirdPartyConsent
            thirdParty.isEnabled = true
            // The listener is attached after the stored value is set, so setting isChecked above
            // does not write that value back to the repository. Each toggle launches its own
            // update with the new checked state.
            thirdParty.setOnCheckedChangeListener { _, checked ->
                lifecycleScope.launch { gdprRepository.updateThirdPartyConsent(uid, checked) }
            }
        }
    }

    companion object {
        fun start(context: Context) = context.startActivity(Intent(context, GdprSettingsActivity2::class.java))
    }
}
