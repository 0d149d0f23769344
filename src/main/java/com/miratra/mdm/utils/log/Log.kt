/*
 * Each level method sends one entry to two places: it first calls the matching android.util.Log
 * method, then passes FileLogger a one-letter level, the tag, the message and any throwable, and
 * returns the value logcat gave. The last two methods only delegate to logcat and write nothing to
 * the file.
 */
package com.miratra.mdm.utils.log

import com.miratra.mdm.utils.FileLogger

/**
 * Drop-in replacement for android.util.Log mirrored to an in-app file.
 *
 * Each call routes to logcat and also appends the entry through FileLogger.
 */
object Log {
    @JvmStatic
    fun v(tag: String?, msg: String?): Int {
        // The two-argument forms turn a null message into an empty string for logcat only;
        // FileLogger still receives the original, possibly null, message.
        val n = android.util.Log.v(tag, msg ?: "")
        FileLogger.write('V', tag, msg, null)
        return n
    }
    @JvmStatic
    fun v(tag: String?, msg: String?, tr: Throwable?): Int {
        // The overloads that take a throwable pass msg to logcat unchanged.
        val n = android.util.Log.v(tag, msg, tr)
        FileLogger.write('V', tag, msg, tr)
        return n
    }
    @JvmStatic
    fun d(tag: String?, msg: String?): Int {
        val n = android.util.Log.d(tag, msg ?: "")
        FileLogger.write('D', tag, msg, null)
        return n
    }
    @JvmStatic
    fun d(tag: String?, msg: String?, tr: Throwable?): Int {
        val n = android.util.Log.d(tag, msg, tr)
        FileLogger.write('D', tag, msg, tr)
        return n
    }
    @JvmStatic
    fun i(tag: String?, msg: String?): Int {
        val n = android.util.Log.i(tag, msg ?: "")
        FileLogger.write('I', tag, msg, null)
        return n
    }
    @JvmStatic
    fun i(tag: String?, msg: String?, tr: Throwable?): Int {
        val n = android.util.Log.i(tag, msg, tr)
        FileLogger.write('I', tag, msg, tr)
        return n
    }
    @JvmStatic
    fun w(tag: String?, msg: String?): Int {
        val n = android.util.Log.w(tag, msg ?: "")
        FileLogger.write('W', tag, msg, null)
        return n
    }
    @JvmStatic
    fun w(tag: String?, msg: String?, tr: Throwable?): Int {
        val n = android.util.Log.w(tag, msg, tr)
        FileLogger.write('W', tag, msg, tr)
        return n
    }
    @JvmStatic
    fun w(tag: String?, tr: Throwable?): Int {
        // With no message, the file entry gets a null msg and relies on the throwable alone.
        val n = android.util.Log.w(tag, tr)
        FileLogger.write('W', tag, null, tr)
        return n
    }
    @JvmStatic
    fun e(tag: String?, msg: String?): Int {
        val n = android.util.Log.e(tag, msg ?: "")
        FileLogger.write('E', tag, msg, null)
        return n
    }
    @JvmStatic
    fun e(tag: String?, msg: String?, tr: Throwable?): Int {
        val n = android.util.Log.e(tag, msg, tr)
        FileLogger.write('E', tag, msg, tr)
        return n
    }
    @JvmStatic
    fun wtf(tag: String?, msg: String?): Int {
        // Both wtf overloads record the file entry at level 'E', since no separate letter is used
        // for them.
        val n = android.util.Log.wtf(tag, msg)
        FileLogger.write('E', tag, msg, null)
        return n
    }
    @JvmStatic
    fun wtf(tag: String?, msg: String?, tr: Throwable?): Int {
        val n = android.util.Log.wtf(tag, msg, tr)
        FileLogger.write('E', tag, msg, tr)
        return n
    }

    /**
     * Delegates only, with no file write.
     */
    @JvmStatic
    fun getStackTraceString(tr: Throwable?): String = android.util.Log.getStackTraceString(tr)

    @JvmStatic
    fun isLoggable(tag: String?, level: Int): Boolean = android.util.Log.isLoggable(tag, level)
}
