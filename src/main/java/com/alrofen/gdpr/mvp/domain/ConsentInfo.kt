/*
 * Holds the app and third-party consent flags with the consent date as text.
 */
package com.alrofen.gdpr.mvp.domain

data class ConsentInfo(val appConsent : Boolean, val thirdPartyConsent : Boolean, val consentDateString : String)
