package config

/**
 * Build settings of the app.
 */
object Config {

    const val SHOW_LOGS = true

    /**
     * The app's backend URL, or, where this machine sets -Dbackend.url (e.g. http://localhost:8080),
     * the same path on that backend. Without the setting, the given URLs stay.
     */
    fun backendUrl(url: String): String {
        val local = System.getProperty("backend.url")?.trimEnd('/') ?: return url
        return url.replace(Regex("^https://(functions|files)\\.example"), local)
    }
}
