/*
 * Measures free system memory, asks the ActivityManager to kill the background processes of
 * user-launchable third-party apps, waits briefly, then measures again and reports the gain in
 * whole megabytes. clear drives that sequence. candidatePackages builds the target set from
 * launcher activities, minus this app, enabled input methods and non-updated system apps.
 * isPlatformApp supplies the system-app check. A failure for one package is logged and skipped
 * rather than aborting the run.
 */
package com.miratra.mdm.kiosk.utils

import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.view.inputmethod.InputMethodManager
import com.miratra.mdm.utils.log.Log
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.delay

private const val TAG = "KioskMemoryCleaner"
/**
 * Pause between the last kill request and the second memory reading.
 */
private const val SETTLE_MILLIS = 600L
private const val BYTES_PER_MEGABYTE = 1024L * 1024L

@Singleton
class KioskMemoryCleaner @Inject constructor(
    @ApplicationContext private val context: Context
) {
    /**
     * Always zero or positive, and zero when no ActivityManager is available.
     */
    data class Result(val freedMegabytes: Long)

    /** Releases the background processes of every other launcher-visible app and reports the memory gained. */
    suspend fun clear(): Result {
        val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager
            ?: return Result(freedMegabytes = 0L)

        val availableBefore = availableMemoryBytes(activityManager)

        /**
         * Each kill is wrapped separately, so one failing package does not stop the rest.
         */
        candidatePackages().forEach { packageName ->
            try {
                activityManager.killBackgroundProcesses(packageName)
            } catch (e: Exception) {
                Log.w(TAG, "Failed to release background processes of $packageName", e)
            }
        }

        // Give the runtimes a moment to actually wind down before reading the result.
        delay(SETTLE_MILLIS)

        val availableAfter = availableMemoryBytes(activityManager)
        /**
         * Other processes can claim memory during the pause: before 1,200,000,000 and after
         * 1,150,000,000 bytes gives a negative delta, which is reported as 0.
         */
        val freedBytes = (availableAfter - availableBefore).coerceAtLeast(0L)
        /**
         * Integer division truncates: 1,572,864 bytes gives 1, and any gain under 1 MiB gives 0.
         */
        return Result(freedMegabytes = freedBytes / BYTES_PER_MEGABYTE)
    }

    private fun availableMemoryBytes(activityManager: ActivityManager): Long {
        val memoryInfo = ActivityManager.MemoryInfo().also { activityManager.getMemoryInfo(it) }
        return memoryInfo.availMem
    }

    /**
     * Every installed package worth releasing: a launch-capable package that is neither this
     * app nor an enabled input method, and that is not a platform/system app.
     */
    private fun candidatePackages(): Set<String> {
        val packageManager = context.packageManager

        // Any failure here, including a missing service, quietly yields an empty set, so no
        // keyboard is excluded then.
        val inputMethodPackages = runCatching {
            val inputMethodManager = context.getSystemService(InputMethodManager::class.java)
            inputMethodManager.enabledInputMethodList
                .mapTo(mutableSetOf()) { it.packageName }
        }.getOrDefault(emptySet())

        val launchableApps = runCatching {
            val launcherIntent = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
            // Results are collected into a set, so a package with several launcher activities is
            // targeted once.
            packageManager.queryIntentActivities(launcherIntent, 0)
                .mapNotNullTo(mutableSetOf()) { it.activityInfo?.packageName }
        }.onFailure {
            Log.w(TAG, "Failed to enumerate launchable apps", it)
        }.getOrDefault(emptySet())

        return launchableApps.filterTo(mutableSetOf()) { packageName ->
            packageName != context.packageName &&
                packageName !in inputMethodPackages &&
                !isPlatformApp(packageManager, packageName)
        }
    }

    /**
     * Only preinstalled system apps that were never updated count as platform apps; FLAG_SYSTEM
     * plus FLAG_UPDATED_SYSTEM_APP returns false, so such apps stay killable.
     */
    private fun isPlatformApp(pm: PackageManager, packageName: String): Boolean {
        val flags = try {
            pm.getApplicationInfo(packageName, 0).flags
        } catch (_: PackageManager.NameNotFoundException) {
            return true // Unresolvable is never something to kill.
        }
        // Infix `and` binds tighter than `!=`, so this masks the flags first and then compares.
        val isSystem = flags and ApplicationInfo.FLAG_SYSTEM != 0
        val isUpdatedSystem = flags and ApplicationInfo.FLAG_UPDATED_SYSTEM_APP != 0
        return isSystem && !isUpdatedSystem
    }
}
