// Stand-in for AdMob's AdError and LoadAdError (play-services-ads): an error code and message.
package com.google.android.gms.ads

open class AdError(val code: Int, val message: String)

class LoadAdError(code: Int, message: String) : AdError(code, message)
