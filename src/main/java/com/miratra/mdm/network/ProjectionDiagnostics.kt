/*
 * Logs where Android Auto stands relative to the VPN tunnel and the Always-On VPN lockdown, with
 * every line written through FileLogger. The public methods build their messages from private
 * probes: one reads the Android Auto package (version, uid, enabled, hidden, suspended), and
 * another reads the Always-On slot, the tunnel mode from NetworkGuardCoordinator, the count of VPN
 * networks and car mode. Each probe catches its own exceptions and falls back to "unknown" or a
 * default, so one failing query does not drop the rest of a line. A broadcast receiver, once
 * registered, logs car mode changes and USB changes, using lastUsbState to skip repeated
 * broadcasts.
 */
package com.miratra.mdm.network

import android.app.UiModeManager
import android.app.admin.DevicePolicyManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import androidx.core.content.ContextCompat
import com.miratra.mdm.MiraTraDeviceAdminReceiver
import com.miratra.mdm.utils.FileLogger

/**
 * Diagnostics logging for Android Auto and its position relative to the
 * tunnel and the Always-On VPN slot.
 *
 * Best-effort by construction: every log point is individually guarded so
 * failures here are swallowed.
 */
object ProjectionDiagnostics {
    private const val TAG = "AndroidAutoDiag"
    const val ANDROID_AUTO_PACKAGE = "com.google.android.projection.gearhead"

    /**
     * The USB state broadcast and its extra keys are written out as literal strings here.
     */
    private const val ACTION_USB_STATE = "android.hardware.usb.action.USB_STATE"
    private const val USB_EXTRA_CONNECTED = "connected"
    private const val USB_EXTRA_ACCESSORY = "accessory"

    /**
     * Holds the last USB state string the receiver saw, such as "connected=true accessory=false",
     * and stays null until the first USB broadcast; it is volatile so that a later broadcast reads
     * the value an earlier one wrote.
     */
    @Volatile
    private var lastUsbState: String? = null

    /** Registers logging of car mode and USB state transitions. */
    fun registerCarConnectionLogging(context: Context) {
        // The receiver is registered on the application context, so it lives as long as the
        // process rather than as long as the caller.
        val appContext = context.applicationContext
        runCatching {
            // A failed registration is logged and not rethrown, so startup code can call this
            // without guarding it.
            ContextCompat.registerReceiver(
                appContext,
                CarConnectionReceiver(),
                IntentFilter().apply {
                    addAction(UiModeManager.ACTION_ENTER_CAR_MODE)
                    addAction(UiModeManager.ACTION_EXIT_CAR_MODE)
                    addAction(ACTION_USB_STATE)
                },
                ContextCompat.RECEIVER_NOT_EXPORTED,
            )
        }.onFailure { error ->
            FileLogger.log(TAG, "Car connection logging unavailable: ${error.javaClass.simpleName}")
        }
    }

    /**
     * Records where Android Auto sits relative to the tunnel that just came up.
     * [routedPackages] is the set routed through the tunnel, or null when the
     * placement is decided by [excludedPackages].
     */
    fun logTunnel(
        context: Context,
        mode: String,
        routedPackages: Set<String>?,
        excludedPackages: Set<String>,
    ) {
        // runCatching is inline, so the return below exits logTunnel itself, and any exception is
        // dropped silently.
        runCatching {
            if (!isAndroidAutoInstalled(context)) {
                return
            }

            // For example, routed {x, gearhead} gives INSIDE; with routedPackages null, an
            // excluded set that contains gearhead gives outside, and one that lacks it gives
            // INSIDE.
            val packageIsRouted =
                if (routedPackages != null) {
                    ANDROID_AUTO_PACKAGE in routedPackages
                } else {
                    ANDROID_AUTO_PACKAGE !in excludedPackages
                }
            val placement = if (packageIsRouted) "INSIDE" else "outside"
            FileLogger.log(
                TAG,
                "$mode tunnel up: Android Auto is $placement the tunnel. ${androidAutoState(context)}",
            )
        }
    }

    /**
     * Records the Always-On VPN slot as just written and whether Android Auto
     * is allowed past the lockdown.
     */
    fun logSlotWritten(
        context: Context,
        packageName: String?,
        lockdown: Boolean,
        lockdownAllowlist: Set<String>,
    ) {
        runCatching {
            val installed = isAndroidAutoInstalled(context)
            // The order of the branches matters: a missing package wins over everything, and
            // without lockdown the allowlist is never checked, even if it lists Android Auto.
            val facing =
                when {
                    !installed -> "not installed"
                    !lockdown -> "no lockdown"
                    ANDROID_AUTO_PACKAGE in lockdownAllowlist -> "allowed past the lockdown"
                    else -> "NOT allowed past the lockdown"
                }
            FileLogger.log(
                TAG,
                "Always-On VPN written: package=${packageName ?: "none"}, " +
                    "lockdown=$lockdown, allowlist=${lockdownAllowlist.size} app(s); " +
                    "Android Auto $facing.",
            )
        }
    }

    /** Records a package event with the current Android Auto and VPN state. */
    fun logPackageEvent(context: Context, action: String) {
        runCatching {
            // substringAfterLast keeps only the last segment of the action, so
            // "android.intent.action.PACKAGE_ADDED" is logged as "PACKAGE_ADDED".
            FileLogger.log(TAG, "Package event ${action.substringAfterLast('.')}: ${androidAutoState(context)} ${vpnState(context)}")
        }
    }

    /**
     * Human-readable lines with the Always-On VPN state and the Android Auto
     * package state; empty on failure.
     */
    fun reportLines(context: Context): String =
        runCatching {
            "VPN: ${vpnState(context)}\n" +
                "${androidAutoState(context)}\n"
        }.getOrDefault("")

    @Suppress("DEPRECATION")
    private fun isAndroidAutoInstalled(context: Context): Boolean =
        runCatching {
            // getApplicationInfo throws when the package is absent, which turns into false; the
            // flags make disabled packages, and those matched by MATCH_UNINSTALLED_PACKAGES, count
            // as installed.
            context.packageManager.getApplicationInfo(
                ANDROID_AUTO_PACKAGE,
                PackageManager.MATCH_DISABLED_COMPONENTS or PackageManager.MATCH_UNINSTALLED_PACKAGES,
            )
            true
        }.getOrDefault(false)

    @Suppress("DEPRECATION")
    private fun androidAutoState(context: Context): String =
        runCatching {
            val info =
                context.packageManager.getApplicationInfo(
                    ANDROID_AUTO_PACKAGE,
                    PackageManager.MATCH_DISABLED_COMPONENTS or PackageManager.MATCH_UNINSTALLED_PACKAGES,
                )
            // versionName can be null and is then printed as "null".
            val version =
                context.packageManager.getPackageInfo(
                    ANDROID_AUTO_PACKAGE,
                    PackageManager.MATCH_DISABLED_COMPONENTS or PackageManager.MATCH_UNINSTALLED_PACKAGES,
                ).versionName
            val devicePolicyManager = context.getSystemService(DevicePolicyManager::class.java)
            // isApplicationHidden is only asked when this app is device owner; otherwise, or when
            // the call throws, the result is "unknown".
            val hidden =
                runCatching {
                    if (devicePolicyManager != null && devicePolicyManager.isDeviceOwnerApp(context.packageName)) {
                        devicePolicyManager.isApplicationHidden(
                            MiraTraDeviceAdminReceiver.getComponentName(context),
                            ANDROID_AUTO_PACKAGE,
                        ).toString()
                    } else {
                        "unknown"
                    }
                }.getOrDefault("unknown")
            val suspended =
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    // isPackageSuspended(String) needs API 29, so older releases report "unknown".
                    runCatching { context.packageManager.isPackageSuspended(ANDROID_AUTO_PACKAGE).toString() }
                        .getOrDefault("unknown")
                } else {
                    "unknown"
                }
            "Android Auto: version=$version uid=${info.uid} enabled=${info.enabled} " +
                "hidden=$hidden suspended=$suspended."
        }.getOrDefault("Android Auto: not installed.")

    @Suppress("DEPRECATION")
    private fun vpnState(context: Context): String {
        val devicePolicyManager = context.getSystemService(DevicePolicyManager::class.java)
        val isDeviceOwner =
            runCatching { devicePolicyManager?.isDeviceOwnerApp(context.packageName) == true }
                .getOrDefault(false)
        val alwaysOnPackage =
            if (devicePolicyManager != null && isDeviceOwner && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                val admin = MiraTraDeviceAdminReceiver.getComponentName(context)
                val alwaysOnField =
                    runCatching { devicePolicyManager.getAlwaysOnVpnPackage(admin) }.getOrNull() ?: "none"
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    val lockdown =
                        runCatching { devicePolicyManager.isAlwaysOnVpnLockdownEnabled(admin) }
                            .getOrDefault(false)
                    val allowlist =
                        runCatching { devicePolicyManager.getAlwaysOnVpnLockdownWhitelist(admin) }
                            .getOrNull()
                    // A null allowlist prints as size 0 with androidAutoAllowed=false, which looks
                    // the same as an empty list.
                    val androidAutoInAllowlist = allowlist?.contains(ANDROID_AUTO_PACKAGE)
                    "always-on=$alwaysOnField lockdown=$lockdown allowlist=${allowlist?.size ?: 0} " +
                        "androidAutoAllowed=${androidAutoInAllowlist ?: false}"
                } else {
                    "always-on=$alwaysOnField"
                }
            } else {
                "always-on=unknown (not device owner)"
            }
        val mode =
            runCatching { NetworkGuardCoordinator.tunnelMode(context).name }.getOrDefault("unknown")
        // Example: "always-on=none tunnel=PER_APP_FIREWALL vpnNetworks=0 carMode=false" on a
        // release between API 24 and 28 with no VPN set.
        return "$alwaysOnPackage tunnel=$mode vpnNetworks=${vpnNetworkCount(context)} " +
            "carMode=${isCarMode(context)}"
    }

    /**
     * Counts networks that have the VPN transport, for example "1" while the tunnel is up; any
     * exception gives "unknown".
     */
    private fun vpnNetworkCount(context: Context): String =
        runCatching {
            val connectivityManager = context.getSystemService(ConnectivityManager::class.java)
            @Suppress("DEPRECATION")
            connectivityManager.allNetworks.count { network ->
                connectivityManager.getNetworkCapabilities(network)
                    ?.hasTransport(NetworkCapabilities.TRANSPORT_VPN) == true
            }.toString()
        }.getOrDefault("unknown")

    /**
     * Reports true only when the UI mode type is car; a null UiModeManager throws inside
     * runCatching and gives "unknown".
     */
    private fun isCarMode(context: Context): String =
        runCatching {
            (context.getSystemService(UiModeManager::class.java).currentModeType ==
                Configuration.UI_MODE_TYPE_CAR).toString()
        }.getOrDefault("unknown")

    private class CarConnectionReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // Every exception in the receiver is swallowed, and the non-local returns below end
            // onReceive early.
            runCatching {
                if (!isAndroidAutoInstalled(context)) {
                    return
                }
                when (intent.action) {
                    UiModeManager.ACTION_ENTER_CAR_MODE ->
                        FileLogger.log(TAG, "Car mode entered. ${vpnState(context)}")
                    UiModeManager.ACTION_EXIT_CAR_MODE ->
                        FileLogger.log(TAG, "Car mode left. ${vpnState(context)}")
                    ACTION_USB_STATE -> {
                        val connected = intent.getBooleanExtra(USB_EXTRA_CONNECTED, false)
                        val accessory = intent.getBooleanExtra(USB_EXTRA_ACCESSORY, false)
                        val state = "connected=$connected accessory=$accessory"
                        // USB broadcasts can repeat an unchanged state, so only a change goes on
                        // to the logging check.
                        val previousState = lastUsbState
                        if (state == previousState) {
                            return
                        }
                        // The new state is stored before the accessory filter, so changes outside
                        // accessory mode update it without being logged; for example,
                        // accessory=true then accessory=false logs once, and a later
                        // connected=true accessory=false logs nothing.
                        lastUsbState = state
                        // Log accessory states and the transition out of one.
                        if (accessory || previousState?.contains("accessory=true") == true) {
                            FileLogger.log(TAG, "USB $state. ${vpnState(context)}")
                        }
                    }
                }
            }
        }
    }
}
