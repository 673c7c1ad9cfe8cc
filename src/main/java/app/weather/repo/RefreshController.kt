/*
 * Contract for starting and stopping a refresh and asking whether it runs.
 */
package app.weather.repo

interface RefreshController {
    fun start()
    fun stop()
    fun isRunning(): Boolean
}
