/*
 * Starts the management app's process: after crash recording and file logging are set up, it
 * re-asserts guards and restrictions and runs repairs, pushing slower work onto an IO coroutine
 * scope. Most steps are wrapped in runCatching and log only the exception's class name, so one
 * failing guard does not stop the rest of onCreate. Two listeners stay registered for the life of
 * the process. A secure-settings observer re-evaluates the WhatsApp screen guard when the
 * accessibility services change, and a SharedPreferences listener resyncs the kiosk DNS tunnel
 * when a filter key changes. On API 24 and later, the Play Store block upgrade and the repairs
 * wait until the user is unlocked.
 */
package com.miratra.mdm

import android.app.Application
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.SharedPreferences
import android.database.ContentObserver
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.UserManager
import android.provider.Settings

import androidx.core.content.ContextCompat

import com.miratra.mdm.network.ProjectionDiagnostics
import com.miratra.mdm.security.SecondaryUserGuard
import com.miratra.mdm.utils.FileLogger
import com.miratra.mdm.utils.TemporaryUninstallRestriction
import com.miratra.mdm.utils.VpnConfigRestrictionGuard
import com.miratra.mdm.utils.log.ProcessDiagnostics

import dagger.hilt.android.HiltAndroidApp

import javax.inject.Inject

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * Hilt supplies the generated base class and fills the lateinit fields during super.onCreate(), so
 * none of them may be read before that call.
 */
@HiltAndroidApp
class MiraTraApplication : Hilt_MiraTraApplication() {

    @Inject lateinit var distributionReporter: com.miratra.mdm.utils.update.AppDistributionReporter
    @Inject lateinit var systemUpdateAppBlocker: com.miratra.mdm.appblocker.SystemUpdateAppBlocker
    @Inject lateinit var playStoreBlockRepair: com.miratra.mdm.features.impl.PlayStoreBlockRepair
    @Inject lateinit var webViewProviderReleaseRepair: com.miratra.mdm.features.impl.WebViewProviderReleaseRepair
    @Inject lateinit var frpAccountsRepair: com.miratra.mdm.features.impl.FrpAccountsRepair
    @Inject lateinit var restrictionCoordinator: com.miratra.mdm.appblocker.schedule.AppRestrictionCoordinator
    @Inject lateinit var managementSessionGuard: com.miratra.mdm.security.ManagementSessionGuard
    /**
     * SupervisorJob keeps a failed child coroutine from cancelling its siblings, and the scope is
     * never cancelled, so it lasts as long as the process.
     */
    private val applicationScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /**
     * The base context is wrapped before super runs, so every context derived from the application
     * uses what AppLocaleManager.wrap returns.
     */
    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(com.miratra.mdm.utils.locale.AppLocaleManager.wrap(base))
    }

    override fun onCreate() {
        super.onCreate()
        // Runs before FileLogger is initialised and before any guard.
        ProcessDiagnostics.installCrashRecorder()
        FileLogger.init(this)
        ProcessDiagnostics.logStartup(this)
        // Reading previous exits runs off the main thread; the calls that follow run
        // synchronously.
        applicationScope.launch { ProcessDiagnostics.logPreviousExits(this@MiraTraApplication) }
        // These four calls are not wrapped in runCatching, so an exception from any of them aborts
        // the rest of onCreate.
        managementSessionGuard.install()
        VpnConfigRestrictionGuard.reassertIfLifted(this)
        TemporaryUninstallRestriction.releaseLeaked(this)
        SecondaryUserGuard.ensureDefault(this)
        applicationScope.launch {
            runCatching { SecondaryUserGuard.enforce(this@MiraTraApplication) }
                .onFailure {
                    FileLogger.log(
                        tag = "Application",
                        message = "Secondary user guard failed: ${it.javaClass.simpleName}",
                    )
                }
        }
        applicationScope.launch { distributionReporter.reportLaunch() }
        // Evaluated once at start and again from the observer below on each change.
        com.miratra.mdm.features.whatsapp.WhatsAppScreenGuard.evaluateAsync(this)
        restoreWatermarkService()
        runCatching {
            // Passing false for notifyForDescendants means only this exact settings URI triggers
            // onChange.
            contentResolver.registerContentObserver(
                Settings.Secure.getUriFor(
                    Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                ),
                false,
                object : ContentObserver(Handler(Looper.getMainLooper())) {
                    override fun onChange(selfChange: Boolean) {
                        com.miratra.mdm.features.whatsapp.WhatsAppScreenGuard.evaluateAsync(
                            this@MiraTraApplication,
                        )
                    }
                },
            )
        }.onFailure {
            FileLogger.log(
                tag = "Application",
                message = "Accessibility observer failed: ${it.javaClass.simpleName}",
            )
        }
        // Both steps run in order in one coroutine. A failed network-guard restore is dropped
        // without a log and does not stop the tunnel sync.
        applicationScope.launch {
            runCatching {
                com.miratra.mdm.network.NetworkGuardStartupRestore
                    .restoreIfOwned(this@MiraTraApplication)
            }
            runCatching {
                com.miratra.mdm.kiosk.net.KioskDnsVpnService
                    .sync(this@MiraTraApplication, "process start")
            }.onFailure {
                FileLogger.log(
                    tag = "Application",
                    message = "Tunnel restore on start failed: ${it.javaClass.simpleName}",
                )
            }
        }
        // Registers the preference listener that resyncs the tunnel on later setting changes.
        followKioskDnsFilterState()

        applicationScope.launch {
            runCatching { systemUpdateAppBlocker.checkAfterBoot() }
                .onFailure {
                    FileLogger.log(
                        tag = "Application",
                        message = "System update app check failed: ${it.javaClass.simpleName}",
                    )
                }
        }
        upgradePlayStoreBlockOnceUnlocked()
        // The package receiver is registered only on API 26 and later and is never unregistered.
        // It is exported so that system package broadcasts can reach it.
        if (Build.VERSION.SDK_INT >= 26) {
            runCatching {
                ContextCompat.registerReceiver(
                this,
                com.miratra.mdm.ministore.background.MiniStorePackageChangeReceiver(),
                android.content.IntentFilter().apply {
                    addAction(Intent.ACTION_PACKAGE_ADDED)
                    addAction(Intent.ACTION_PACKAGE_REPLACED)
                    addAction(Intent.ACTION_PACKAGE_REMOVED)
                    // Package broadcasts carry a package: data URI, so without this scheme the
                    // filter would match none of them.
                    addDataScheme("package")
                },
                ContextCompat.RECEIVER_EXPORTED,
            ) }.onFailure {
                FileLogger.log(
                    tag = "Application",
                    message = "Package receiver registration failed: ${it.javaClass.simpleName}",
                )
            }
        }
        ProjectionDiagnostics.registerCarConnectionLogging(this)
        applicationScope.launch {
            runCatching {
                com.miratra.mdm.features.impl.BlockWhatsAppMediaFeature
                    .refreshRulesIfOutdated(this@MiraTraApplication)
            }.onFailure {
                FileLogger.log(
                    tag = "Application",
                    message = "WhatsApp media rule refresh failed: ${it.message}",
                )
            }
        }
    }

    /**
     * Resyncs the kiosk DNS tunnel whenever the filter setting changes.
     */
    private fun followKioskDnsFilterState() {
        // SharedPreferences holds listeners weakly, so the listener is kept in a field to keep it
        // from being collected.
        runCatching {
            getSharedPreferences("secure_guard_prefs", MODE_PRIVATE)
                .registerOnSharedPreferenceChangeListener(kioskDnsFilterListener)
        }.onFailure {
            FileLogger.log(
                tag = "Application",
                message = "Kiosk DNS filter listener failed: ${it.javaClass.simpleName}",
            )
        }
    }

    /**
     * Invoked on the main thread with a key that may be null. It calls sync synchronously, whereas
     * the start-up sync runs on the IO scope.
     */
    private val kioskDnsFilterListener = SharedPreferences.OnSharedPreferenceChangeListener { _, key ->
        if (com.miratra.mdm.kiosk.net.KioskDnsFilterState.isFilterStateKey(key)) {
            runCatching {
                com.miratra.mdm.kiosk.net.KioskDnsVpnService.sync(
                    this,
                    "setting changed",
                )
            }.onFailure {
                FileLogger.log(
                    tag = "Application",
                    message = "Kiosk DNS filter sync failed: ${it.javaClass.simpleName}",
                )
            }
        }
    }

    /**
     * Switches the watermark service back on when the saved state has the
     * watermark enabled but the service is off.
     */
    private fun restoreWatermarkService() {
        applicationScope.launch {
            runCatching {
                // Returns early when the saved state has the watermark disabled. Example:
                // enabled=true with the service already on stops at the second check.
                if (
                    !com.miratra.mdm.features.watermark.WatermarkState.load(
                        this@MiraTraApplication,
                    ).enabled
                ) return@runCatching
                if (com.miratra.mdm.features.watermark.WatermarkState.isServiceEnabled(
                        this@MiraTraApplication,
                    )
                ) return@runCatching

                // A log line is written only when enableServiceIfPermitted reports that it turned
                // the service on.
                if (
                    com.miratra.mdm.features.watermark
                        .WatermarkState.enableServiceIfPermitted(this@MiraTraApplication)
                ) {
                    FileLogger.log(
                        tag = "Application",
                        message = "Watermark service was off; switched it back on.",
                    )
                }
            }.onFailure {
                FileLogger.log(
                    tag = "Application",
                    message = "Watermark restore failed: ${it.javaClass.simpleName}",
                )
            }
        }
    }

    /**
     * Run the Play Store block upgrade and the start-up repairs, waiting for
     * the user unlock first if the user is still locked.
     */
    private fun upgradePlayStoreBlockOnceUnlocked() {
        // Held as a lambda so it can run either immediately or later from the unlock receiver.
        // Each call launches a new coroutine.
        val action = {
            applicationScope.launch {
                runCatching {
                    if (restrictionCoordinator.upgradePlayStoreBlockToSuspension()) {
                        FileLogger.log(
                            tag = "Application",
                            message = "Play Store block moved from hiding to suspension on start.",
                        )
                    }
                }.onFailure {
                    FileLogger.log(
                        tag = "Application",
                        message = "Play Store block upgrade on start failed: ${it.message}",
                    )
                }
                // The repairs run after the upgrade attempt whatever its result. They are not
                // wrapped, so an exception in one skips the ones after it in this coroutine only.
                playStoreBlockRepair.repairIfOpen("start")
                webViewProviderReleaseRepair.releaseIfStranded("start")
                frpAccountsRepair.repairIfDrifted("start")
            }
        }
        // Below API 24 there is no locked-user state to wait for, so the action runs at once.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            action()
            return
        }
        // Without a UserManager or on error, treat the user as unlocked.
        val unlocked = runCatching {
            getSystemService(UserManager::class.java)?.isUserUnlocked ?: true
        }.getOrDefault(true)
        if (unlocked) {
            action()
            return
        }
        // Registers a one-shot wait: ACTION_USER_UNLOCKED triggers the action once, and only if
        // the user was locked at start.
        runCatching {
            ContextCompat.registerReceiver(
                this,
                object : BroadcastReceiver() {
                    override fun onReceive(context: Context, intent: Intent) {
                        // The receiver unregisters itself through the application context before
                        // running the action, so a repeated broadcast cannot run the action a
                        // second time.
                        runCatching { context.applicationContext.unregisterReceiver(this) }
                        action()
                    }
                },
                IntentFilter(Intent.ACTION_USER_UNLOCKED),
                ContextCompat.RECEIVER_NOT_EXPORTED,
            )
        }.onFailure {
            FileLogger.log(
                tag = "Application",
                message = "Unlock receiver registration failed: ${it.javaClass.simpleName}",
            )
        }
    }
}
