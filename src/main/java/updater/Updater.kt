package updater

import com.alrofen.common.updater.mvp.domain.UpdateOptions

/**
 * Tells whether a newer version of the app is available, and how to get it.
 */
interface Updater {
    suspend fun getUpdateOptionsResult(): UpdateOptions
}
