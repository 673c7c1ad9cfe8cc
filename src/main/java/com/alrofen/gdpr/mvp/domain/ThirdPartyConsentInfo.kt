/*
 * Holds the third-party consent flag with the consent date kept as text.
 */
package com.alrofen.gdpr.mvp.domain

data class ThirdPartyConsentInfo(val thirdPartyConsent: Boolean, val consentDateString: String)
