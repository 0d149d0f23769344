package com.miratra.mdm.utils

import com.miratra.mdm.utils.log.Log

/**
 * Logs to logcat and to the in-app log file, through [Log] and so through FileLogger.
 */
object AppLogger {
    fun i(tag: String, msg: String) {
        Log.i(tag, msg)
    }

    fun w(tag: String, msg: String) {
        Log.w(tag, msg)
    }

    fun e(tag: String, msg: String, tr: Throwable? = null) {
        Log.e(tag, msg, tr)
    }
}
