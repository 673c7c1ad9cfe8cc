package com.torravel.sandiegotrolleybus.app.init

import analytics.AnalyticsRegistry
import android.content.Context
import android.os.SystemClock
import android.util.Log
import apikeys.ApiKeys
import config.Config
import database.DatabaseModule
import analytics.FirebaseEventLogger
import legal.LegalUrls
import location.LocationConfig
import logcat.AndroidLogger
import logging.Logger
import purchases.PurchasesModule
import remote.remoteBaseUrlParams
import services.ServicesModule
import updater.buildUpdaterParams
import updater.updaterModule
import utils.registerUriTools

class AppInitializer : m1.a_2<Boolean> {

    override fun b(context: Context): Boolean {

        // currentThreadTimeMillis counts only this thread's CPU time, so time spent blocked or
        // waiting is left out of the logged duration.
        val startTime = SystemClock.currentThreadTimeMillis()

        Log.d("SanDiego", "****************************************************")
        Log.d("SanDiego", "*********** ApplicationContentProvider START *******")
        Log.d("SanDiego", "****************************************************")

        // Logging and analytics are registered before every other setup step in this method.
        Logger.register(AndroidLogger(showLogs = Config.SHOW_LOGS, tag = "SanDiego"))
        AnalyticsRegistry.registerAnalytics(analytics = FirebaseEventLogger(context))

        registerUriTools()

        // Groups are merged in order; if two share a key, the later putAll wins.
        val properties = mutableMapOf<String, String>().apply {
            putAll(
                LegalUrls.termsParams(
                    urlTerms = "https://files.example/terms-and-privacy/common/Transit_Terms_Of_Use.html",
                    urlPrivacy = "https://files.example/terms-and-privacy/common/Privacy_Policy.html",
                )
            )
            putAll(buildUpdaterParams(baseUrl = "https://files.example/updater/", assetName = "sandiego_update_info.json"))
            putAll(ApiKeys.apiKeyParams("YOUR_API_KEY"))
            putAll(remoteBaseUrlParams(url = "https://functions.example"))
            putAll(LocationConfig.locationParams(name = "San Diego", latitude = "32.72", longitude = "-117.16", agency = "sdo"))
        }

        ul.a_2.a {
            kl.a_2.b(this, yl.b_2.NONE)
            kl.a_2.a(this, context.applicationContext)
            f(properties)
            e(
                listOf(
                    PurchasesModule.koinModule(),
                    ServicesModule.koinModule(),
                    DatabaseModule.koinModule(),
                    LegalUrls.koinModule(),
                    updaterModule,
                    remote.module,
                    ApiKeys.koinModule(),
                    LocationConfig.koinModule(),
                )
            )
        }

        Log.d("SanDiego", "****************************************************")
        // Thread CPU milliseconds since startTime, e.g. 1250 at the end minus 1000 at the start
        // logs 250.
        Log.d("SanDiego", "*********** ApplicationContentProvider END ${SystemClock.currentThreadTimeMillis() - startTime} *****")
        Log.d("SanDiego", "****************************************************")

        // This is the only return, so the result is always true once setup finishes.
        return true

    }

    override fun a(): List<Class<out m1.a_2<*>>> = emptyList()

    companion object

}
