/*
 * Keeps device-owner package suspension in line with five stored sources: the manual list, the
 * packages of the active schedule, the Play Store block flag, the WhatsApp guard set and the kiosk
 * assistant set. Each public setter stores its source under one mutex and then calls
 * reconcileLocked. That method unions the sources into a desired set and compares it with a
 * persisted ledger of packages this class suspended and that still read as suspended. It then
 * calls setPackagesSuspended only for the difference and saves the new ledger. The Play Store also
 * has boot-keyed paths: a hide fallback that is upgraded to suspension at most once per boot, and
 * a release that, below Android 9, is deferred while the store stays hidden.
 */
package com.miratra.mdm.appblocker.schedule

import android.app.admin.DevicePolicyManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.SystemClock
import android.provider.Settings
import android.telecom.TelecomManager
import com.miratra.mdm.MiraTraDeviceAdminReceiver
import com.miratra.mdm.data.local.PreferencesManager
import com.miratra.mdm.data.repository.SettingsRepository
import com.miratra.mdm.features.whatsapp.WhatsAppScreenBlockState
import com.miratra.mdm.utils.log.Log
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

/**
 * Singleton scope makes every caller share one mutex, so the stored sources and the ledger change
 * one request at a time.
 */
@Singleton
class AppRestrictionCoordinator @Inject constructor(
    @ApplicationContext private val context: Context,
    private val dpm: DevicePolicyManager,
    private val settingsRepository: SettingsRepository,
    private val preferencesManager: PreferencesManager
) {

    /**
     * The kotlinx Mutex is not reentrant, so locked methods call the *Locked helpers and never the
     * public locked methods, which would deadlock.
     */
    private val mutex = Mutex()

    /**
     * Admin component passed to every DevicePolicyManager call below; it is resolved lazily on
     * first use.
     */
    private val admin by lazy { MiraTraDeviceAdminReceiver.getComponentName(context) }

    /**
     * The app's own package and the Play Store are stripped, so the Play Store is suspended only
     * through setPlayStoreUiBlocked. The reconcile has no filter, so differences left by any other
     * source are also applied.
     */
    suspend fun replaceManualSuspended(packageNames: Set<String>): SuspensionReconcileResult =
        mutex.withLock {
            settingsRepository.setSuspendedAppPackages(
                packageNames
                    .minus(context.packageName)
                    .minus(PLAY_STORE_PACKAGE)
            )
            reconcileLocked()
        }

    /**
     * The reconcile is limited to the Play Store, so pending differences for other packages are
     * left as they are.
     */
    suspend fun setPlayStoreUiBlocked(blocked: Boolean): SuspensionReconcileResult =
        mutex.withLock {
            preferencesManager.saveBoolean(KEY_PLAY_STORE_UI_BLOCKED, blocked)
            reconcileLocked(setOf(PLAY_STORE_PACKAGE))
        }

    fun isPlayStoreUiBlockRequested(): Boolean =
        preferencesManager.loadBoolean(KEY_PLAY_STORE_UI_BLOCKED, false)

    fun isPlayStoreHideFallbackActive(): Boolean =
        preferencesManager.loadBoolean(KEY_PLAY_STORE_HIDE_FALLBACK, false)

    /**
     * Turning the fallback on stamps the current boot as already tried, so
     * upgradePlayStoreBlockToSuspension cannot act before a reboot.
     */
    fun setPlayStoreHideFallback(active: Boolean) {
        preferencesManager.saveBoolean(KEY_PLAY_STORE_HIDE_FALLBACK, active)
        if (active) preferencesManager.saveString(KEY_PLAY_STORE_UPGRADE_BOOT, currentBootId())
    }

    /**
     * With a boot count of 17 this gives "count:17". Without one, wall time minus uptime gives the
     * boot instant in whole minutes, which stays the same within a boot while the wall clock is
     * not reset.
     */
    private fun currentBootId(): String =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            runCatching { Settings.Global.getInt(context.contentResolver, Settings.Global.BOOT_COUNT) }
                .getOrNull()?.let { "count:$it" }
                ?: ("time:" + ((System.currentTimeMillis() - SystemClock.elapsedRealtime()) / 60_000))
        } else {
            "time:" + ((System.currentTimeMillis() - SystemClock.elapsedRealtime()) / 60_000)
        }

    /**
     * Returns true only when a hidden Play Store ends up suspended and recorded in the ledger;
     * every other outcome returns false.
     */
    suspend fun upgradePlayStoreBlockToSuspension(): Boolean = mutex.withLock {
        withContext(Dispatchers.IO) {
            logPlayStoreStateIfChanged("check")
            // A deferred release from an earlier boot is finished first, so its result is part of
            // the state checked below.
            completePendingPlayStoreReleaseLocked()
            if (!isPlayStoreUiBlockRequested() && !isPlayStoreHideFallbackActive()) return@withContext false
            if (!isPlayStoreHideFallbackActive()) return@withContext false
            // Hiding and suspending need device owner rights, so without them nothing is
            // attempted.
            if (!dpm.isDeviceOwnerApp(context.packageName)) return@withContext false
            val boot = currentBootId()
            // At most one upgrade attempt per boot
            if (preferencesManager.loadString(KEY_PLAY_STORE_UPGRADE_BOOT, null) == boot) {
                return@withContext false
            }
            val hiddenNow = runCatching { dpm.isApplicationHidden(admin, PLAY_STORE_PACKAGE) }
                .getOrDefault(false)
            // The upgrade applies only when the store really is hidden now.
            if (!hiddenNow) return@withContext false
            // The boot is stamped before any change, so a failure in the steps below still uses up
            // this boot's single attempt.
            preferencesManager.saveString(KEY_PLAY_STORE_UPGRADE_BOOT, boot)
            // If the store cannot be shown again, the method stops with the store still hidden.
            if (!runCatching { dpm.setApplicationHidden(admin, PLAY_STORE_PACKAGE, false) }
                    .getOrDefault(false)) return@withContext false
            // The block flag is set so that later reconciles keep the Play Store in the desired
            // set.
            preferencesManager.saveBoolean(KEY_PLAY_STORE_UI_BLOCKED, true)
            // setPackagesSuspended returns the packages it could not suspend. A thrown exception
            // is treated as that whole list, here just the Play Store.
            val unsuspended = runCatching {
                dpm.setPackagesSuspended(
                    admin, arrayOf(PLAY_STORE_PACKAGE), true
                ).toSet()
            }.getOrElse {
                Log.w(TAG, "Could not suspend the Play Store after boot: ${it.message}")
                setOf(PLAY_STORE_PACKAGE)
            }
            // Success needs both an empty failure list and a flag that reads true; an unreadable
            // flag (null) also counts as refused, and the store is hidden again.
            if (unsuspended.contains(PLAY_STORE_PACKAGE) || readSuspendedFlag(PLAY_STORE_PACKAGE) != true) {
                runCatching { dpm.setApplicationHidden(admin, PLAY_STORE_PACKAGE, true) }
                Log.i(TAG, "Play Store suspension is still refused; the block stays on hiding")
                return@withContext false
            }
            // Adding the store to the ledger lets reconcileLocked treat it as tracked and release
            // it once it is no longer desired.
            val ledger = preferencesManager.loadStringSet(KEY_SUSPENSION_LEDGER, emptySet())
                .toMutableSet().apply { add(PLAY_STORE_PACKAGE) }
            preferencesManager.saveStringSet(KEY_SUSPENSION_LEDGER, ledger)
            setPlayStoreHideFallback(false)
            Log.i(TAG, "Play Store block upgraded from hiding to suspension after boot")
            true
        }
    }

    /**
     * Builds one state line and logs it only when it differs from the last one stored, or when
     * force is set. The first call has no previous value and logs without the "was" part. Any
     * failure is swallowed, so logging never throws into the caller.
     */
    fun logPlayStoreStateIfChanged(trigger: String, force: Boolean = false) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) return
        runCatching {
            val hidden = runCatching { dpm.isApplicationHidden(admin, PLAY_STORE_PACKAGE) }.getOrNull()
            val inLedger = preferencesManager.loadStringSet(KEY_SUSPENSION_LEDGER, emptySet())
                .contains(PLAY_STORE_PACKAGE)
            val kernelSuspended = readSuspendedFlag(PLAY_STORE_PACKAGE)
            val uiRequested = isPlayStoreUiBlockRequested()
            val hideFallback = isPlayStoreHideFallbackActive()
            val releasePending = isPlayStoreReleasePending()

            val state = "hidden=$hidden suspended=$kernelSuspended uiBlockRequested=$uiRequested " +
                "hideFallback=$hideFallback releasePending=$releasePending inLedger=$inLedger"
            val previous = preferencesManager.loadString(KEY_PLAY_STORE_LAST_LOGGED, null)
            if (!force && previous == state) return

            preferencesManager.saveString(KEY_PLAY_STORE_LAST_LOGGED, state)
            Log.i(
                TAG,
                "Play Store state ($trigger): $state" +
                    if (previous != null && previous != state) " (was: $previous)" else ""
            )
        }.onFailure { Log.w(TAG, "Could not read the Play Store state for the log: ${it.javaClass.simpleName}") }
    }

    fun isPlayStoreReleasePending(): Boolean =
        preferencesManager.loadBoolean(KEY_PLAY_STORE_RELEASE_PENDING, false)

    /**
     * On Android 9 and newer it returns false at once. Below that it hides the store and checks
     * that it is hidden, then records a pending release stamped with this boot so completion waits
     * for a later boot.
     */
    suspend fun deferPlayStoreRelease(): Boolean = mutex.withLock {
        withContext(Dispatchers.IO) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) return@withContext false
            val hidden = runCatching {
                dpm.setApplicationHidden(admin, PLAY_STORE_PACKAGE, true)
                dpm.isApplicationHidden(admin, PLAY_STORE_PACKAGE)
            }.getOrDefault(false)
            if (!hidden) {
                Log.w(TAG, "Play Store release refused and the store could not be hidden for a deferred release")
                return@withContext false
            }
            preferencesManager.saveBoolean(KEY_PLAY_STORE_RELEASE_PENDING, true)
            preferencesManager.saveString(KEY_PLAY_STORE_RELEASE_BOOT, currentBootId())
            Log.i(
                TAG,
                "Play Store release refused on Android ${Build.VERSION.RELEASE}; store held hidden until the next boot completes the release"
            )
            true
        }
    }

    /**
     * The result of un-hiding is ignored; the pending flags are cleared either way.
     */
    suspend fun cancelPendingPlayStoreRelease() = mutex.withLock {
        withContext(Dispatchers.IO) {
            if (!isPlayStoreReleasePending()) return@withContext
            runCatching { dpm.setApplicationHidden(admin, PLAY_STORE_PACKAGE, false) }
            clearPendingPlayStoreRelease()
            Log.i(TAG, "Deferred Play Store release cancelled: the block was switched on again")
        }
    }

    /**
     * Runs only from a locked caller. It acts only when a release is pending, the app is device
     * owner and the boot differs from the stamped one.
     */
    private suspend fun completePendingPlayStoreReleaseLocked() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) return
        if (!isPlayStoreReleasePending()) return
        if (runCatching { dpm.isDeviceOwnerApp(context.packageName) }.getOrDefault(false).not()) return
        val boot = currentBootId()
        if (preferencesManager.loadString(KEY_PLAY_STORE_RELEASE_BOOT, null) == boot) return
        // A block requested again just clears the pending flags; suspension and hiding are left as
        // they are.
        if (isPlayStoreUiBlockRequested()) {
            clearPendingPlayStoreRelease()
            Log.i(TAG, "Deferred Play Store release dropped: the block is requested again")
            return
        }
        val stillSuspended = runCatching {
            dpm.setPackagesSuspended(admin, arrayOf(PLAY_STORE_PACKAGE), false).toSet()
        }.getOrElse {
            Log.w(TAG, "Could not release the Play Store suspension after boot: ${it.message}")
            setOf(PLAY_STORE_PACKAGE)
        }
        // A release counts only when the store is absent from the failure list and its flag reads
        // false; null counts as not released.
        val released = !stillSuspended.contains(PLAY_STORE_PACKAGE) &&
            readSuspendedFlag(PLAY_STORE_PACKAGE) == false
        if (!released) {
            // Re-stamping with this boot postpones the next try to the following boot.
            preferencesManager.saveString(KEY_PLAY_STORE_RELEASE_BOOT, boot)
            Log.w(TAG, "Play Store suspension still refused after boot; the store stays hidden until the next one")
            return
        }
        // The store leaves the ledger so reconcileLocked no longer tracks it as suspended.
        val ledger = preferencesManager.loadStringSet(KEY_SUSPENSION_LEDGER, emptySet())
            .toMutableSet().apply { remove(PLAY_STORE_PACKAGE) }
        preferencesManager.saveStringSet(KEY_SUSPENSION_LEDGER, ledger)
        // While the complete Play Store block is on, the store stays hidden.
        val settingsBlocked = settingsRepository.getFeatureState(FULL_PLAY_STORE_BLOCK_ID)
        // The store is shown only when the complete-block feature is off.
        if (!settingsBlocked) {
            runCatching { dpm.setApplicationHidden(admin, PLAY_STORE_PACKAGE, false) }
        }
        clearPendingPlayStoreRelease()
        Log.i(TAG, "Deferred Play Store release completed after boot (store shown=${!settingsBlocked})")
    }

    /**
     * Clears both keys together so no stale boot stamp is left behind.
     */
    private fun clearPendingPlayStoreRelease() {
        preferencesManager.saveBoolean(KEY_PLAY_STORE_RELEASE_PENDING, false)
        preferencesManager.saveString(KEY_PLAY_STORE_RELEASE_BOOT, null)
    }

    /**
     * The reconcile is limited to the old and new guard sets together, so dropped packages are
     * released and new ones suspended. For example, previous {a,b} and new {b,c} gives requested
     * {a,b,c}; other sources' differences are not touched.
     */
    suspend fun setWhatsAppGuardSuspended(
        packageNames: Set<String>
    ): SuspensionReconcileResult = mutex.withLock {
        val previous = WhatsAppScreenBlockState.guardSuspended(context)
        WhatsAppScreenBlockState.setGuardSuspended(
            context,
            packageNames.minus(context.packageName)
        )
        reconcileLocked(requestedPackages = previous + packageNames)
    }

    /**
     * Stores the set without the own package and the fixed protected ones. The filter still uses
     * the raw input plus the previous set, so protected entries simply find nothing to do.
     */
    suspend fun setKioskAssistantSuspended(
        packageNames: Set<String>
    ): SuspensionReconcileResult = mutex.withLock {
        val previous = kioskAssistantSuspended()
        preferencesManager.saveStringSet(
            KEY_KIOSK_ASSISTANT_SUSPENDED,
            packageNames
                .minus(context.packageName)
                .minus(FIXED_PROTECTED_PACKAGES)
        )
        reconcileLocked(requestedPackages = previous + packageNames)
    }

    fun kioskAssistantSuspended(): Set<String> =
        preferencesManager.loadStringSet(KEY_KIOSK_ASSISTANT_SUSPENDED, emptySet()).toSet()

    /**
     * An unreadable flag counts as not suspended.
     */
    fun isPlayStoreActuallySuspended(): Boolean {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) return false
        if (!isInstalled(PLAY_STORE_PACKAGE)) return false
        return readSuspendedFlag(PLAY_STORE_PACKAGE) ?: false
    }

    /**
     * If the hidden check throws, the store counts as hidden, so the result is not open. Open
     * means both not hidden and not suspended.
     */
    suspend fun isPlayStoreOpen(): Boolean = mutex.withLock {
        withContext(Dispatchers.IO) {
            val hidden = runCatching {
                dpm.isApplicationHidden(admin, PLAY_STORE_PACKAGE)
            }.getOrDefault(true)
            !hidden && !isPlayStoreActuallySuspended()
        }
    }

    /**
     * Intersecting with the schedulable set keeps home apps, admins, the dialer, kiosk apps and
     * protected packages out of the schedule. For example, {x, com.android.settings} with x
     * schedulable stores {x}.
     */
    suspend fun replaceScheduleActive(packageNames: Set<String>): SuspensionReconcileResult =
        mutex.withLock {
            val schedulable = schedulablePackageNamesInternal()
            preferencesManager.saveStringSet(
                KEY_SCHEDULE_ACTIVE_PACKAGES,
                packageNames.intersect(schedulable)
            )
            reconcileLocked()
        }

    /**
     * A null filter reconciles every difference; a set limits both suspend and release to those
     * packages.
     */
    suspend fun reconcile(
        packageNames: Set<String>? = null
    ): SuspensionReconcileResult = mutex.withLock { reconcileLocked(packageNames) }

    /**
     * The sources are captured before they are emptied, so restoreAfterOwnerLossFailure can put
     * them back. The following reconcile releases every ledger package that still reads as
     * suspended. The hide fallback and pending release keys are not part of the snapshot.
     */
    suspend fun clearAllForOwnerLoss(): SuspensionOwnerLossCleanup = mutex.withLock {
        val snapshot = SuspensionSourcesSnapshot(
            manualSuspended = settingsRepository.getSuspendedAppPackages().toSet(),
            scheduleActive = scheduleActivePackages(),
            playStoreUiBlocked = isPlayStoreUiBlockRequested(),
            whatsAppGuardSuspended = WhatsAppScreenBlockState.guardSuspended(context),
            kioskAssistantSuspended = kioskAssistantSuspended(),
        )
        settingsRepository.setSuspendedAppPackages(emptySet())
        WhatsAppScreenBlockState.setGuardSuspended(context, emptySet())
        preferencesManager.saveStringSet(KEY_KIOSK_ASSISTANT_SUSPENDED, emptySet())
        preferencesManager.saveStringSet(KEY_SCHEDULE_ACTIVE_PACKAGES, emptySet())
        preferencesManager.saveBoolean(KEY_PLAY_STORE_UI_BLOCKED, false)
        SuspensionOwnerLossCleanup(snapshot, reconcileLocked())
    }

    /**
     * Writes every captured source back, then runs an unfiltered reconcile so suspension matches
     * them again.
     */
    suspend fun restoreAfterOwnerLossFailure(
        snapshot: SuspensionSourcesSnapshot
    ): SuspensionReconcileResult = mutex.withLock {
        settingsRepository.setSuspendedAppPackages(snapshot.manualSuspended)
        preferencesManager.saveStringSet(
            KEY_SCHEDULE_ACTIVE_PACKAGES,
            snapshot.scheduleActive
        )
        preferencesManager.saveBoolean(
            KEY_PLAY_STORE_UI_BLOCKED,
            snapshot.playStoreUiBlocked
        )
        WhatsAppScreenBlockState.setGuardSuspended(
            context,
            snapshot.whatsAppGuardSuspended
        )
        preferencesManager.saveStringSet(
            KEY_KIOSK_ASSISTANT_SUSPENDED,
            snapshot.kioskAssistantSuspended
        )
        reconcileLocked()
    }

    /**
     * Runs on the IO dispatcher without taking the mutex, because it reads only the package
     * manager and settings.
     */
    suspend fun schedulablePackageNames(): Set<String> = withContext(Dispatchers.IO) {
        schedulablePackageNamesInternal()
    }

    fun scheduleActivePackages(): Set<String> =
        preferencesManager.loadStringSet(KEY_SCHEDULE_ACTIVE_PACKAGES, emptySet()).toSet()

    /**
     * Takes the packages of launcher activities and drops the own package, the fixed protected
     * set, every home app and the default home, all active admin packages, the default dialer,
     * kiosk apps and anything not installed.
     */
    private suspend fun schedulablePackageNamesInternal(): Set<String> {
        val pm = context.packageManager
        val launcherIntent = Intent(Intent.ACTION_MAIN)
            .addCategory(Intent.CATEGORY_LAUNCHER)
        val homeIntent = Intent(Intent.ACTION_MAIN)
            .addCategory(Intent.CATEGORY_HOME)
        val excluded = mutableSetOf(context.packageName)
        excluded.addAll(FIXED_PROTECTED_PACKAGES)
        pm.queryIntentActivities(homeIntent, PackageManager.MATCH_ALL)
            .mapNotNullTo(excluded) { it.activityInfo?.packageName }
        pm.resolveActivity(homeIntent, PackageManager.MATCH_DEFAULT_ONLY)
            ?.activityInfo
            ?.packageName
            ?.let(excluded::add)
        dpm.activeAdmins.orEmpty().map { it.packageName }.forEach(excluded::add)
        (context.getSystemService(Context.TELECOM_SERVICE) as? TelecomManager)
            ?.defaultDialerPackage
            ?.let(excluded::add)
        excluded.addAll(settingsRepository.getKioskAppPackages())
        val home = excluded.toSet()
        return pm.queryIntentActivities(launcherIntent, PackageManager.MATCH_ALL)
            .mapNotNullTo(mutableSetOf()) { it.activityInfo?.applicationInfo?.packageName }
            .filterTo(mutableSetOf()) { it !in home && isInstalled(it) }
    }

    /**
     * Must be called with the mutex held. Only the ledger is written here; the sources are read as
     * stored.
     */
    private suspend fun reconcileLocked(
        requestedPackages: Set<String>? = null
    ): SuspensionReconcileResult = withContext(Dispatchers.IO) {
        val manual = settingsRepository.getSuspendedAppPackages().toSet()
        val schedule = scheduleActivePackages()
        // The Play Store is desired only while its block is requested and it is installed.
        val playStore = if (isPlayStoreUiBlockRequested() && isInstalled(PLAY_STORE_PACKAGE)) {
            setOf(PLAY_STORE_PACKAGE)
        } else {
            emptySet()
        }
        // The WhatsApp and kiosk assistant sets are filtered by installation, while the manual and
        // schedule sets are taken as stored.
        val whatsApp = WhatsAppScreenBlockState.guardSuspended(context)
            .filter(::isInstalled).toSet()
        val kioskAssistant = kioskAssistantSuspended()
            .filter(::isInstalled).toSet()

        val desired = (manual + schedule + playStore + whatsApp + kioskAssistant)
            .minus(context.packageName)
        val previous = preferencesManager
            .loadStringSet(KEY_SUSPENSION_LEDGER, emptySet())
            .toSet()
        // While a deferred release is pending, a hidden Play Store still counts as present.
        val releasePending = isPlayStoreReleasePending()
        // Ledger entries are kept only while they are installed and still suspended. The Play
        // Store is the exception during a pending release, where it may be hidden. Entries dropped
        // here disappear when the ledger is saved at the end.
        val tracked = previous.filterTo(mutableSetOf()) { packageName ->
            when {
                isInstalled(packageName) -> isActuallySuspended(packageName)
                packageName == PLAY_STORE_PACKAGE && releasePending ->
                    isPresentIncludingHidden(packageName) && isActuallySuspended(packageName)
                else -> false
            }
        }

        // With desired {a,b}, tracked {b,c} and a filter {c}, nothing is suspended and only c is
        // released.
        val toSuspend = (desired - tracked).let { packages ->
            requestedPackages?.let { packages.intersect(it) } ?: packages
        }
        val toUnsuspend = (tracked - desired).let { packages ->
            requestedPackages?.let { packages.intersect(it) } ?: packages
        }
        // Below Android 7 and without device owner rights, all planned work is reported as failed.
        // The error is set only when there was work, and the ledger is not saved.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return@withContext SuspensionReconcileResult(
                failedToSuspend = toSuspend,
                failedToUnsuspend = toUnsuspend,
                error = "Package suspension requires Android 7 or newer"
                    .takeIf { (toSuspend + toUnsuspend).isNotEmpty() }
            )
        }
        if (!dpm.isDeviceOwnerApp(context.packageName)) {
            return@withContext SuspensionReconcileResult(
                failedToSuspend = toSuspend,
                failedToUnsuspend = toUnsuspend,
                error = "Device owner permission is unavailable"
                    .takeIf { (toSuspend + toUnsuspend).isNotEmpty() }
            )
        }

        val nowTracked = tracked.toMutableSet()
        var suspended = emptySet<String>()
        var unsuspended = emptySet<String>()
        var error: String? = null

        // Only packages missing from the returned failure list join the ledger. If the call
        // throws, the whole batch is reported as failed.
        if (toSuspend.isNotEmpty()) {
            runCatching {
                dpm.setPackagesSuspended(
                    admin, toSuspend.toTypedArray(), true
                ).toSet()
            }.onSuccess { failed ->
                suspended = failed
                nowTracked += toSuspend - failed
            }.onFailure { throwable ->
                suspended = toSuspend
                error = throwable.message ?: throwable.javaClass.simpleName
                Log.w(TAG, "Could not apply scheduled/manual suspension", throwable)
            }
        }
        // The same rule applies to release; an error here replaces one from the suspend step.
        if (toUnsuspend.isNotEmpty()) {
            runCatching {
                dpm.setPackagesSuspended(
                    admin, toUnsuspend.toTypedArray(), false
                ).toSet()
            }.onSuccess { failed ->
                unsuspended = failed
                nowTracked -= (toUnsuspend - failed)
            }.onFailure { throwable ->
                unsuspended = toUnsuspend
                error = throwable.message ?: throwable.javaClass.simpleName
                Log.w(TAG, "Could not release scheduled/manual suspension", throwable)
            }
        }

        // The saved ledger is tracked plus new suspensions minus successful releases.
        preferencesManager.saveStringSet(KEY_SUSPENSION_LEDGER, nowTracked)
        // suspended and unsuspended hold the failed packages and are passed positionally as
        // failedToSuspend and failedToUnsuspend.
        SuspensionReconcileResult(suspended, unsuspended, error)
    }

    /**
     * Uses flags 0, so only the NameNotFoundException case returns false; other exceptions
     * propagate.
     */
    private fun isInstalled(packageName: String): Boolean =
        try {
            context.packageManager.getApplicationInfo(packageName, 0)
            true
        } catch (_: PackageManager.NameNotFoundException) {
            false
        }

    /** Hidden apps still count as present (e.g. a deferred Play Store release waiting for a reboot). */
    private fun isPresentIncludingHidden(packageName: String): Boolean {
        // The match flags used here exist from Android 7, so below that nothing counts as present.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) return false
        return try {
            context.packageManager.getApplicationInfo(
                packageName,
                PackageManager.MATCH_DISABLED_COMPONENTS or PackageManager.MATCH_UNINSTALLED_PACKAGES
            )
            true
        } catch (_: PackageManager.NameNotFoundException) {
            false
        }
    }

    /**
     * An unreadable flag keeps other packages in the ledger for a later release attempt. It drops
     * the Play Store, which is then re-suspended if still desired.
     */
    private fun isActuallySuspended(packageName: String): Boolean {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) return false
        // When the flag cannot be read, every package but the Play Store counts as suspended.
        return readSuspendedFlag(packageName) ?: (packageName != PLAY_STORE_PACKAGE)
    }

    /** null = the flag could not be read (before Android 7, or every query failed). */
    private fun readSuspendedFlag(packageName: String): Boolean? {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) return null
        // return inside the inline onSuccess exits the whole function; a thrown query falls
        // through to the fallback.
        runCatching { dpm.isPackageSuspended(admin, packageName) }
            .onSuccess { return it }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) return null
        // Fallback query through PackageManager on Android 10 and newer.
        return runCatching { context.packageManager.isPackageSuspended(packageName) }.getOrNull()
    }

    private companion object {
        const val TAG = "AppRestriction"
        const val PLAY_STORE_PACKAGE = "com.android.vending"
        const val FULL_PLAY_STORE_BLOCK_ID = "block_play_store_completely"
        private const val KEY_PLAY_STORE_UI_BLOCKED = "play_store_ui_blocked"
        private const val KEY_SUSPENSION_LEDGER = "app_suspension_ledger"
        private const val KEY_KIOSK_ASSISTANT_SUSPENDED = "kiosk_assistant_suspended"
        private const val KEY_SCHEDULE_ACTIVE_PACKAGES = "app_schedule_active_packages"
        private const val KEY_PLAY_STORE_LAST_LOGGED = "play_store_last_logged_state"
        private const val KEY_PLAY_STORE_RELEASE_PENDING = "play_store_release_pending"
        private const val KEY_PLAY_STORE_RELEASE_BOOT = "play_store_release_pending_boot"
        private const val KEY_PLAY_STORE_HIDE_FALLBACK = "play_store_block_via_hide"
        private const val KEY_PLAY_STORE_UPGRADE_BOOT = "play_store_upgrade_boot"

        /**
         * These are excluded from the schedulable and kiosk assistant sets; of them, only the Play
         * Store is also stripped from the manual list.
         */
        val FIXED_PROTECTED_PACKAGES = setOf(
            "android",
            "com.android.settings",
            "com.android.systemui",
            "com.google.android.gsf",
            "com.google.android.gms",
            PLAY_STORE_PACKAGE
        )
    }
}
