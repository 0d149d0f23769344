package com.miratra.mdm.provisioning.adb

import android.content.Context
import com.miratra.mdm.utils.FileLogger
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Asks the system to open the classic ADB TCP channel by setting `service.adb.tcp.port`.
 * adbd reads the property when it starts, so the port opens once USB debugging restarts.
 */
@Singleton
class ClassicAdbChannelOpener @Inject constructor(
    @ApplicationContext private val context: Context,
) {
    /** Runs on the IO dispatcher because getprop and setprop are separate processes. */
    suspend fun request(): ClassicChannelRequest = withContext(Dispatchers.IO) {
        if (declaredPort() != null) return@withContext ClassicChannelRequest.ALREADY_DECLARED
        try {
            Runtime.getRuntime()
                .exec(arrayOf("setprop", TCP_PORT_PROPERTY, DEFAULT_PORT.toString()))
                .waitFor()
        } catch (e: Exception) {
            FileLogger.log(TAG, "setprop failed: ${e.javaClass.simpleName}")
        }
        // setprop may exit without an error while the property service refused the write, so the
        // property is read back.
        if (declaredPort() == DEFAULT_PORT) ClassicChannelRequest.ACCEPTED else ClassicChannelRequest.REFUSED
    }

    /** The port in [TCP_PORT_PROPERTY], or null when it is unset or not in 1..65535. */
    private fun declaredPort(): Int? = try {
        val process = Runtime.getRuntime().exec(arrayOf("getprop", TCP_PORT_PROPERTY))
        val value = process.inputStream.bufferedReader().use { it.readText().trim() }
        process.waitFor()
        value.toIntOrNull()?.takeIf { it in 1..65535 }
    } catch (_: Exception) {
        null
    }

    private companion object {
        const val TAG = "ClassicAdbChannel"
        const val TCP_PORT_PROPERTY = "service.adb.tcp.port"
        const val DEFAULT_PORT = 5555
    }
}
