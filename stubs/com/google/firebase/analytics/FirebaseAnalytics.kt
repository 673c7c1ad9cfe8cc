// Stand-in for Firebase Analytics (not served here): writes each event to logcat and keeps nothing.
package com.google.firebase.analytics

import android.os.Bundle
import android.util.Log

class FirebaseAnalytics internal constructor() {
    fun logEvent(name: String, params: Bundle?) {
        @Suppress("DEPRECATION")
        val values = params?.keySet()?.joinToString(", ", " {", "}") { "$it=${params.get(it)}" } ?: ""
        Log.i("FirebaseAnalytics", "event $name$values")
    }
}
