/*
 * Declares the settings store as suspend getter and setter pairs, grouped by area: setup state,
 * password and kiosk code hashes, protection switches, blocked and suspended apps, kiosk options,
 * routes, display toggles and the settings lock. SettingsRepositoryImpl keeps the values in
 * SharedPreferences and keeps the cached app names and icons in Room.
 */
package com.miratra.mdm.data.repository

import com.miratra.mdm.data.db.BlockedAppCache

/**
 * The app's settings, stored in "secure_guard_prefs" under the key names that other code also reads
 * from that file directly.
 */
interface SettingsRepository {
    suspend fun isSetupComplete(): Boolean
    suspend fun setSetupComplete(isComplete: Boolean)
    suspend fun hasSeenWelcome(): Boolean
    suspend fun setWelcomeSeen()
    suspend fun isKioskOnlyMode(): Boolean
    suspend fun setKioskOnlyMode(isEnabled: Boolean)

    /**
     * Only hashes pass through here, and null means no hash is stored.
     */
    suspend fun getPasswordHash(): String?
    suspend fun setPasswordHash(hash: String)
    suspend fun getKioskCodeHash(): String?
    suspend fun setKioskCodeHash(hash: String?)

    /** A protection feature's switch, stored under the feature's id. */
    suspend fun getFeatureState(featureId: String): Boolean
    suspend fun setFeatureState(featureId: String, isEnabled: Boolean)

    /**
     * Blocked and suspended packages are two independent sets, so a package can be in either, both
     * or neither.
     */
    suspend fun getBlockedAppPackages(): Set<String>
    suspend fun setBlockedAppPackages(packageNames: Set<String>)
    suspend fun getSuspendedAppPackages(): Set<String>
    suspend fun setSuspendedAppPackages(packageNames: Set<String>)
    suspend fun removeAppsFromCache(packageNames: List<String>)
    /**
     * Cache rows are kept apart from the blocked set, so adding a package to one does not touch
     * the other.
     */
    suspend fun cacheBlockedApp(app: BlockedAppCache)
    suspend fun getCachedBlockedApps(): List<BlockedAppCache>

    suspend fun getCustomFrpIds(): Set<String>
    suspend fun setCustomFrpIds(ids: Set<String>)

    /**
     * Kiosk mode on/off is separate from isKioskOnlyMode, and each has its own key.
     */
    suspend fun isKioskModeEnabled(): Boolean
    suspend fun setKioskModeEnabled(isEnabled: Boolean)
    suspend fun getKioskAppPackages(): Set<String>
    suspend fun setKioskAppPackages(packageNames: Set<String>)
    suspend fun getKioskActionButtons(): Set<String>
    suspend fun setKioskActionButtons(buttons: Set<String>)
    /**
     * Returns null when no title has been saved, even though the setter accepts only non-null
     * titles.
     */
    suspend fun getKioskTitle(): String?
    suspend fun setKioskTitle(title: String)
    suspend fun isKioskAppMonitorEnabled(): Boolean
    suspend fun setKioskAppMonitorEnabled(isEnabled: Boolean)
    suspend fun isKioskSettingsInLockTaskEnabled(): Boolean
    suspend fun setKioskSettingsInLockTaskEnabled(isEnabled: Boolean)
    suspend fun isKioskShutdownAllowed(): Boolean
    suspend fun setKioskShutdownAllowed(isAllowed: Boolean)
    suspend fun getKioskWebsiteUrls(): Set<String>
    suspend fun setKioskWebsiteUrls(urls: Set<String>)
    /**
     * Passing null to the setter clears the saved address.
     */
    suspend fun getSingleWebsiteKioskUrl(): String?
    suspend fun setSingleWebsiteKioskUrl(url: String?)
    suspend fun isSingleWebsiteKioskEnabled(): Boolean
    suspend fun setSingleWebsiteKioskEnabled(isEnabled: Boolean)
    suspend fun setKioskLayoutJson(json: String?)

    suspend fun getActiveEmbeddedRouteId(): String?
    suspend fun getNetworkOnlyRouteId(): String?
    suspend fun setNetworkOnlyRouteId(routeId: String?)
    suspend fun getEmbeddedRouteBlockedSnapshot(): Set<String>
    suspend fun setEmbeddedRouteBlockedSnapshot(packageNames: Set<String>)

    suspend fun isToggleOnStart(): Boolean
    suspend fun setToggleOnStart(isEnabled: Boolean)
    suspend fun useCheckbox(): Boolean
    suspend fun setUseCheckbox(isEnabled: Boolean)
    suspend fun areAllUpdatesDisabled(): Boolean
    suspend fun setAllUpdatesDisabled(isDisabled: Boolean)
    suspend fun isShowBootToastEnabled(): Boolean
    suspend fun setShowBootToastEnabled(isEnabled: Boolean)
    suspend fun isAutoUpdateCheckEnabled(): Boolean

    suspend fun isSettingsLocked(): Boolean
    /**
     * Answers whether the given area stays open while the settings are locked, whether or not they
     * are locked right now.
     */
    suspend fun isExemptWhenLocked(exemption: LockExemption): Boolean
    /** Reachable while the settings are unlocked, or locked with [exemption] open. */
    suspend fun isAreaReachable(exemption: LockExemption): Boolean
}
