package legal

import android.view.View
import androidx.appcompat.app.AppCompatActivity
import gdpr.dependencies.GdprProvider
import org.koin.core.context.GlobalContext
import org.koin.dsl.bind
import org.koin.dsl.module
import repository.GdprRepository
import support.util.openUrlInActivity

/**
 * The terms of use and privacy policy pages.
 */
object LegalUrls {
    const val TERMS_URL = "legal_terms_url"
    const val PRIVACY_URL = "legal_privacy_url"

    fun termsParams(urlTerms: String, urlPrivacy: String) = mapOf(TERMS_URL to urlTerms, PRIVACY_URL to urlPrivacy)

    /** The user's consents to these terms and to third-party (personalised ads) processing. */
    fun koinModule() = module {
        single { GdprProvider(get(), get()) } bind GdprRepository::class
    }

    /** A click on [terms] opens the terms page, a click on [privacy] the privacy page. */
    fun bindLinks(activity: AppCompatActivity, terms: View, privacy: View) {
        val koin = GlobalContext.get()
        terms.setOnClickListener { activity.openUrlInActivity(koin.getProperty<String>(TERMS_URL)!!) }
        privacy.setOnClickListener { activity.openUrlInActivity(koin.getProperty<String>(PRIVACY_URL)!!) }
    }
}
