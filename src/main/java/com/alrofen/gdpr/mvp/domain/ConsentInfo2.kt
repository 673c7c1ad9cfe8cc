package com.alrofen.gdpr.mvp.domain

/**
 * Like ConsentInfo, but carries only the third-party consent flag.
 */
data class ConsentInfo2(val thirdPartyConsent: Boolean, val consentDateString: String)
