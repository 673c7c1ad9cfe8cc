/*
 * Runs as an androidx.startup initializer to set up logging, analytics, URI helpers and dependency
 * injection. create registers the global logger and analytics sink first, then gathers
 * configuration strings from several helpers into one map. Koin receives that map as properties,
 * each value passed through Config.backendUrl, and then loads the listed modules. Those modules
 * can read the values as Koin properties once startKoin returns. Log lines around the setup report
 * how long it took.
 */
package com.torravel.sandiegotrolleybus.app.init

import analytics.Analytics
import android.content.Context
import android.os.SystemClock
import android.util.Log
import androidx.startup.Initializer
import app.di.remoteResourceProperties
import apikeys.ApiKeys
import config.Config
import database.DatabaseModule
import analytics.FirebaseEventLogger
import legal.LegalUrls
import location.LocationConfig
import logcat.AndroidLogger
import logging.Logger
import org.koin.android.ext.koin.androidContext
import org.koin.android.ext.koin.androidLogger
import org.koin.core.context.startKoin
import org.koin.core.logger.Level
import purchases.PurchasesModule
import services.ServicesModule
import updater.buildUpdaterParams
import updater.updaterModule
import utils.registerUriTools

class AppInitializer : Initializer<Boolean> {

    override fun create(context: Context): Boolean {

        // currentThreadTimeMillis counts this thread's CPU time, so the figure logged at the end
        // leaves out time spent blocked or waiting.
        val startTime = SystemClock.currentThreadTimeMillis()

        Log.d("SanDiego", "****************************************************")
        Log.d("SanDiego", "*********** ApplicationContentProvider START *******")
        Log.d("SanDiego", "****************************************************")

        // The logger and analytics are registered before Koin starts, so the later steps already
        // have somewhere to log.
        Logger.register(AndroidLogger(showLogs = Config.SHOW_LOGS, tag = "SanDiego"))
        Analytics.registerAnalytics(analytics = FirebaseEventLogger(context))

        registerUriTools()

        // If two helpers return the same key, the later putAll overwrites the earlier value.
        val properties = mutableMapOf<String, String>().apply {
            putAll(
                LegalUrls.termsParams(
                    urlTerms = "https://files.example/terms-and-privacy/common/Transit_Terms_Of_Use.html",
                    urlPrivacy = "https://files.example/terms-and-privacy/common/Privacy_Policy.html",
                )
            )
            putAll(buildUpdaterParams(updaterBaseUrl = "https://files.example/updater/", updaterJsonConfigFile = "sandiego_update_info.json"))
            putAll(ApiKeys.apiKeyParams("YOUR_API_KEY"))
            putAll(remoteResourceProperties(baseUrl = "https://functions.example"))
            putAll(LocationConfig.locationParams(name = "San Diego", latitude = "32.72", longitude = "-117.16", agency = "sdo"))
        }

        // startKoin sets the process-wide Koin context, and a second start in the same process is
        // rejected, so create must run only once.
        startKoin {
            // Level.NONE turns off Koin's own log output.
            androidLogger(Level.NONE)
            androidContext(context.applicationContext)
            // Where this machine sets a local backend, the backend URLs point at it.
            properties(properties.mapValues { Config.backendUrl(it.value) })
            modules(
                listOf(
                    PurchasesModule.koinModule(),
                    ServicesModule.koinModule(),
                    DatabaseModule.koinModule(),
                    LegalUrls.koinModule(),
                    updaterModule,
                    app.di.module,
                    ApiKeys.koinModule(),
                    LocationConfig.koinModule(),
                )
            )
        }

        Log.d("SanDiego", "****************************************************")
        Log.d("SanDiego", "*********** ApplicationContentProvider END ${SystemClock.currentThreadTimeMillis() - startTime} *****")
        Log.d("SanDiego", "****************************************************")

        // The Boolean is the value androidx.startup keeps as this initializer's result.
        return true

    }

    /**
     * No other initializer has to run before this one.
     */
    override fun dependencies(): List<Class<out Initializer<*>>> = emptyList()

    companion object

}
