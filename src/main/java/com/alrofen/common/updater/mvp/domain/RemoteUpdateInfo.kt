package com.alrofen.common.updater.mvp.domain

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/*
    Example

    {
        "do" : false,     --> debugOnly
        "gp" : true,      --> downloadFromGooglePlay -> Allow user update app from GooglePlay
        "web" : true,     --> downloadFromWeb -> Allow user update app from web (external apk)
        "p": "",          --> appPackage -> Package name of the app
        "vc": 30000000,   --> versionCode -> Latest available app version code
        "fuvc": 30000000, --> forceUpdateVersionCode -> Force update version code
        "furl": "",       --> externalUrl -> External app update url
        "wurl": "",       --> webUrl -> App update page
        "v": 30000001     --> schemaVersion -> Update information schema version
    }
*/

@Serializable
data class RemoteUpdateInfo(
    @SerialName("do")
    val debugOnly: Boolean,
    @SerialName("gp")
    val downloadFromGooglePlay: Boolean,
    @SerialName("web")
    val downloadFromWeb: Boolean,
    @SerialName("p")
    val appPackage: String,
    @SerialName("vc")
    val versionCode: Long,
    @SerialName("fuvc")
    val forceUpdateVersionCode: Long,
    @SerialName("furl")
    val externalUrl: String,
    @SerialName("wurl")
    val webUrl: String,
    @SerialName("v")
    val schemaVersion: Long,
)
