package com.miratra.mdm.utils

import android.app.AppOpsManager
import android.content.Context
import android.os.Build

/**
 * Detection of Xiaomi-family devices and their AutoStart switch. Every check does nothing on any
 * other device.
 */
object XiaomiBackground {

    private val FAMILY = setOf("xiaomi", "redmi", "poco")

    val isXiaomiFamily: Boolean
        get() {
            val manufacturer = Build.MANUFACTURER.lowercase()
            val brand = Build.BRAND.lowercase()
            // Lowercasing ignores casing in the build properties. A match on either field is
            // enough.
            return manufacturer in FAMILY || brand in FAMILY
        }

    // AutoStart AppOps op on Xiaomi-family devices; checkOpNoThrow(int, int, String) is called reflectively.
    const val OP_AUTO_START = 10008

    /**
     * True/false for the AutoStart switch on Xiaomi-family devices, null elsewhere or when the
     * state cannot be read. MODE_ALLOWED == 0.
     */
    fun isAutostartAllowed(context: Context): Boolean? {
        // Elsewhere the op number has no defined meaning, so the state is reported as unknown.
        if (!isXiaomiFamily) return null
        return runCatching {
            val appOps = context.getSystemService(AppOpsManager::class.java)
            // This int-op overload is not in the public SDK, so it is looked up reflectively.
            val checkOp = AppOpsManager::class.java.getMethod(
                "checkOpNoThrow",
                Int::class.javaPrimitiveType,
                Int::class.javaPrimitiveType,
                String::class.java
            )
            // A missing method, a blocked call or a non-Int result all end as null through
            // getOrNull.
            val mode = checkOp.invoke(appOps, OP_AUTO_START, context.applicationInfo.uid, context.packageName) as Int
            mode == AppOpsManager.MODE_ALLOWED
        }.getOrNull()
    }
}
