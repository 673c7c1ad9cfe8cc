/*
 * Keeps Koin properties in a map: loadProperties merges entries in, overwriting values under
 * duplicate keys, and getProperty reads one back, null when the key is absent.
 */
package app.koin.core

import org.koin.core.Koin
import org.koin.core.logger.Level
import org.koin.mp.KoinPlatformTools

class KoinProperties(
    private val koin: Koin
) {
    private val properties: MutableMap<String, Any> = KoinPlatformTools.safeHashMap()

    fun <T> getProperty(key: String): T? = properties[key] as T?

    fun loadProperties(properties: Map<String, Any>) {
        koin.logger.log(Level.DEBUG) { "load ${properties.size} properties" }
        this.properties.putAll(properties)
    }
}
