package logcat

import android.util.Log
import logging.Logger

/**
 * Writes the Logger's messages to logcat under [tag], or a message's own tag; nothing when
 * [showLogs] is false.
 */
class AndroidLogger(private val showLogs: Boolean, private val tag: String) : Logger.Backend {

    override fun log(priority: Int, tag: String?, message: String, throwable: Throwable?) {
        if (!showLogs) return
        val text = if (throwable == null) message else message + "\n" + Log.getStackTraceString(throwable)
        Log.println(priority, tag ?: this.tag, text)
    }
}
