package legal

import org.koin.dsl.module

/**
 * The terms of use and privacy policy pages.
 */
object LegalUrls {
    const val TERMS_URL = "legal_terms_url"
    const val PRIVACY_URL = "legal_privacy_url"

    fun termsParams(urlTerms: String, urlPrivacy: String) = mapOf(TERMS_URL to urlTerms, PRIVACY_URL to urlPrivacy)

    fun koinModule() = module { }
}
