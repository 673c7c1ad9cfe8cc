package app.koin.core

/**
 * Holds properties merged from every loadProperties call.
 */
class KoinProperties(
    private val koin: sl.a_2
) {
    private val properties: MutableMap<String, Any> = hm.a_2.e()

    fun <T> getProperty(key: String): T? = properties[key] as T?

    fun loadProperties(properties: Map<String, Any>) {
        koin.c().i(yl.b_2.DEBUG) { "load ${properties.size} properties" }
        // A later load overwrites any value already stored under the same key.
        this.properties.putAll(properties)
    }
}
