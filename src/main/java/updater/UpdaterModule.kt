/*
 * Registers a single Updater in Koin, built by UpdateProvider from two Koin properties, and builds
 * the property map whose keys match the ones the module reads.
 */
package updater

import app.updater.UpdateProvider
import org.koin.android.ext.koin.androidContext
import org.koin.dsl.module

val updaterModule = module {
    single<Updater> {
        UpdateProvider(
            androidContext(),
            baseUrl = getProperty("updater_base_url"),
            jsonConfigFile = getProperty("updater_json_config_file")
        )
    }
}

/**
 * These keys must stay identical to the getProperty names in updaterModule.
 */
fun buildUpdaterParams(
    updaterBaseUrl: String,
    updaterJsonConfigFile: String
) = mapOf(
    "updater_base_url" to updaterBaseUrl,
    "updater_json_config_file" to updaterJsonConfigFile
)
