package mapping

import com.alrofen.common.updater.mvp.domain.RemoteUpdateInfo
import com.alrofen.common.updater.mvp.domain.UpdateOptions

/**
 * Turns the remote update file into what the app offers: nothing, an update, or a forced update,
 * from Google Play, as an external APK, or on the update web page.
 */
object UpdateOptionsMapper {

    /**
     * Up to date when updates are disabled, when the file is meant for debug builds only, or when
     * this version is the latest; forced below forceUpdateVersionCode.
     */
    fun map(info: RemoteUpdateInfo, isDisabled: Boolean, appVersionCode: Long, sdkInt: Int): UpdateOptions {
        if (isDisabled || info.debugOnly || appVersionCode >= info.versionCode) return UpdateOptions.UpToDate
        val force = appVersionCode < info.forceUpdateVersionCode
        return when {
            info.downloadFromGooglePlay ->
                if (force) UpdateOptions.ForceGooglePlay(info.appPackage) else UpdateOptions.AvailableGooglePlay(info.appPackage)
            info.downloadFromWeb ->
                if (force) UpdateOptions.ForceExternal(info.externalUrl) else UpdateOptions.AvailableExternal(info.externalUrl)
            else ->
                if (force) UpdateOptions.ForceWeb(info.webUrl) else UpdateOptions.AvailableWeb(info.webUrl)
        }
    }
}
