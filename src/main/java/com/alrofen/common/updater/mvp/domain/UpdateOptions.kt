/*
 * Models the outcomes of an update check: up to date, optional or forced update through Google
 * Play, an external URL or a web page, or a failure.
 */
package com.alrofen.common.updater.mvp.domain

sealed class UpdateOptions {
    object UpToDate : UpdateOptions()
    data class AvailableGooglePlay(val packageName: String) : UpdateOptions()
    data class AvailableExternal(val url: String) : UpdateOptions()
    data class AvailableWeb(val url: String) : UpdateOptions()
    data class ForceGooglePlay(val packageName: String) : UpdateOptions()
    data class ForceExternal(val url: String) : UpdateOptions()
    data class ForceWeb(val url: String) : UpdateOptions()
    /**
     * Error holds the thrown cause so that callers can branch on it like any other outcome.
     */
    data class Error(val error: Throwable) : UpdateOptions()
}
