package com.alrofen.transit.shared.mvp.domain.entities.apps

/**
 * Other apps of the publisher that this app links to.
 */
sealed class CompanyApp(val packageName: String) {
    /** The companion weather app. */
    object KissWeather : CompanyApp("com.torravel.weather")
}
