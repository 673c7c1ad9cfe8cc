/*
 * Shows the support screen, where five option cards each call ContactViewModel, and the view model
 * answers through two LiveData streams. supportModel decides which contact card is visible.
 * actionEvents carries one-shot actions that the activity turns into a report share, an email or a
 * web page. The view model is built with one parameter: whether a messaging app package is
 * installed. Clicks always go through the view model first, so the activity only reacts to what it
 * emits instead of acting directly.
 */
package com.torravel.sandiegotrolleybus.app.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.torravel.sandiegotrolleybus.R
import com.torravel.sandiegotrolleybus.databinding.ActivitySupportBinding
import app.viewmodel.EventObserver
import app.account.ContactAction
import app.account.ContactViewModel
import app.account.UiSupportModel
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf
import support.util.hideView
import support.util.isPackageInstalled
import support.util.openUrlInActivity
import support.util.shareTechnicalReportByEmail
import support.util.shareTechnicalReportByWhatsApp
import support.util.showView

class SupportActivity : AppCompatActivity() {

    companion object {
        fun launch(context: Context) {
            val intent = Intent(context, SupportActivity::class.java)
            context.startActivity(intent)
        }
    }

    // Resolved lazily, with whether WhatsApp is installed as parameter
    private val viewModel: ContactViewModel by viewModel {
        // The WhatsApp install check runs only once, when the view model is first resolved.
        parametersOf(
            isPackageInstalled("com.whatsapp"),
        )
    }

    private lateinit var binding: ActivitySupportBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivitySupportBinding.inflate(layoutInflater)

        setContentView(binding.root)

        setSupportActionBar(binding.toolbar)

        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            setDisplayShowHomeEnabled(true)
            setTitle(getString(R.string.shared_support_and_suggestions))
        }

        // The view model survives recreation, so LiveData delivers its latest value again to the
        // new observer and the card choice is restored after rotation.
        viewModel.supportModel.observe(this) { model ->
            updateContactCards(model)
        }

        // Each ContactAction maps to one outgoing helper, and the email subject is read from
        // resources when the event arrives, so it follows the current locale.
        viewModel.actionEvents.observe(this, EventObserver { event ->
            when (event) {
                ContactAction.ShareReportByWhatsApp -> shareTechnicalReportByWhatsApp(number = "15550000000")
                ContactAction.OpenEmail -> {
                    val subject = getString(R.string.app_support_email_subject)
                    shareTechnicalReportByEmail(emailRecipient = "support@app.example", subject = subject)
                }

                ContactAction.OpenNctdWebsite -> openUrlInActivity(url = "https://gonctd.com")
                ContactAction.OpenMtsWebsite -> openUrlInActivity("https://www.sdmts.com")
                ContactAction.OpenFerryWebsite -> openUrlInActivity("https://www.flagshipsd.com/cruises/coronado-ferry")
            }
        }
        )

        // Card order differs from action order: the first card opens the ferry site, the second
        // shares the report, the third sends email, and the fourth and fifth open the two agency
        // sites.
        binding.firstOption.setOnClickListener { onFirstOptionClick(it) }
        binding.secondOption.setOnClickListener { onSecondOptionClick(it) }
        binding.thirdOption.setOnClickListener { onThirdOptionClick(it) }
        binding.fourthOption.setOnClickListener { onFourthOptionClick(it) }
        binding.fifthOption.setOnClickListener { onFifthOptionClick(it) }

    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        return when (item.itemId) {
            // Up is handled by finishing this activity, so the user returns to whatever screen
            // launched it.
            android.R.id.home -> { // This ID represents the Home or Up button
                finish()
                true
            }

            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * Exactly one of the two contact cards is visible: the messaging card when it is available,
     * otherwise the email card.
     */
    private fun updateContactCards(model: UiSupportModel) {
        if (model.isWhatsappAvailable) {
            binding.supportWhatsappCv.showView()
            binding.supportEmailCv.hideView()
        } else {
            binding.supportWhatsappCv.hideView()
            binding.supportEmailCv.showView()
        }
    }

    private fun onFirstOptionClick(view: View) {
        viewModel.openFerryWebsite()
    }

    private fun onSecondOptionClick(view: View) {
        viewModel.shareReportByWhatsApp()
    }

    private fun onThirdOptionClick(view: View) {
        viewModel.openEmail()
    }

    private fun onFourthOptionClick(view: View) {
        viewModel.openNctdWebsite()
    }

    private fun onFifthOptionClick(view: View) {
        viewModel.openMtsWebsite()
    }

}
