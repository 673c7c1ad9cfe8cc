/*
 * Keeps one on/off flag in shared preferences and exposes it as a RefreshController: start and
 * stop write the flag with apply, and isRunning reads it back.
 */
package app.weather

import android.content.SharedPreferences
import app.weather.repo.RefreshController

class WeatherNotificationPrefs(
    private val sharedPreferences: SharedPreferences,
    private val editor: SharedPreferences.Editor
) : RefreshController {

    override fun start() {
        editor.putBoolean(WEATHER_NOFICIATION_ENABLED, true).apply()
    }

    override fun isRunning(): Boolean {
        // The default is true, so a flag that was never written counts as running.
        return sharedPreferences.getBoolean(WEATHER_NOFICIATION_ENABLED, true)
    }

    override fun stop() {
        editor.putBoolean(WEATHER_NOFICIATION_ENABLED, false).apply()
    }

    companion object {
        private const val WEATHER_NOFICIATION_ENABLED = "WEATHER_NOFICIATION_ENABLED"
    }
}
