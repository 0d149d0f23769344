/*
 * Implements the settings store by mapping each getter and setter to one fixed key in
 * PreferencesManager, while the blocked-app name and icon cache goes to the Room DAO instead.
 * Every read supplies its own default, so a missing key never fails: booleans read as false except
 * the update-check toggle, sets read as empty and strings as null. Two operations go through
 * package-level functions reached by import aliases, because inside this class their own names
 * resolve to the member methods first.
 */
package com.miratra.mdm.data.repository

import com.miratra.mdm.data.db.BlockedAppCache
import com.miratra.mdm.data.db.BlockedAppCacheDao
import com.miratra.mdm.data.local.PreferencesManager
import javax.inject.Inject
import javax.inject.Singleton
import com.miratra.mdm.data.repository.removeAppsFromCache as removeCachedApps
import com.miratra.mdm.data.repository.setKioskModeEnabled as storeKioskModeEnabled

/**
 * Scoped as a singleton, so every injection point in the owning component receives the same
 * instance.
 */
@Singleton
class SettingsRepositoryImpl @Inject constructor(
    internal val preferencesManager: PreferencesManager,
    internal val blockedAppCacheDao: BlockedAppCacheDao,
) : SettingsRepository {

    /**
     * Absent keys read as false, so a fresh install counts as not set up, and hasSeenWelcome and
     * kiosk-only mode follow the same rule.
     */
    override suspend fun isSetupComplete() = preferencesManager.loadBoolean(KEY_SETUP_COMPLETE, false)
    override suspend fun setSetupComplete(isComplete: Boolean) = preferencesManager.saveBoolean(KEY_SETUP_COMPLETE, isComplete)
    override suspend fun hasSeenWelcome() = preferencesManager.loadBoolean(KEY_SEEN_WELCOME, false)
    override suspend fun setWelcomeSeen() = preferencesManager.saveBoolean(KEY_SEEN_WELCOME, true)
    override suspend fun isKioskOnlyMode() = preferencesManager.loadBoolean(KEY_KIOSK_ONLY_MODE, false)
    override suspend fun setKioskOnlyMode(isEnabled: Boolean) = preferencesManager.saveBoolean(KEY_KIOSK_ONLY_MODE, isEnabled)

    /**
     * Returns null until a hash is saved. The password setter cannot clear it, while
     * setKioskCodeHash(null) removes the kiosk code key.
     */
    override suspend fun getPasswordHash() = preferencesManager.loadString(KEY_PASSWORD_HASH, null)
    override suspend fun setPasswordHash(hash: String) = preferencesManager.saveString(KEY_PASSWORD_HASH, hash)
    override suspend fun getKioskCodeHash() = preferencesManager.loadString(KEY_KIOSK_CODE_HASH, null)
    override suspend fun setKioskCodeHash(hash: String?) = preferencesManager.saveString(KEY_KIOSK_CODE_HASH, hash)

    /**
     * The feature id is used as the raw key, so it shares the file with the constants below, and
     * an id equal to one of them would read and write that setting instead.
     */
    override suspend fun getFeatureState(featureId: String) = preferencesManager.loadBoolean(featureId, false)
    override suspend fun setFeatureState(featureId: String, isEnabled: Boolean) =
        preferencesManager.saveBoolean(featureId, isEnabled)

    /**
     * Sets are stored whole: to add one package, read the set, build a new set that includes it
     * and save that; an absent key reads as an empty set.
     */
    override suspend fun getBlockedAppPackages() = preferencesManager.loadStringSet(KEY_BLOCKED_APPS, emptySet())
    override suspend fun setBlockedAppPackages(packageNames: Set<String>) =
        preferencesManager.saveStringSet(KEY_BLOCKED_APPS, packageNames)
    override suspend fun getSuspendedAppPackages() = preferencesManager.loadStringSet(KEY_SUSPENDED_APPS, emptySet())
    override suspend fun setSuspendedAppPackages(packageNames: Set<String>) =
        preferencesManager.saveStringSet(KEY_SUSPENDED_APPS, packageNames)
    /**
     * The alias reaches the package-level removeAppsFromCache, because an unaliased call here
     * would resolve to this member and call itself.
     */
    override suspend fun removeAppsFromCache(packageNames: List<String>) = removeCachedApps(packageNames)
    /**
     * This goes only to the Room cache and leaves the blocked package set in preferences
     * untouched.
     */
    override suspend fun cacheBlockedApp(app: BlockedAppCache) = blockedAppCacheDao.insertOrUpdate(app)
    override suspend fun getCachedBlockedApps() = blockedAppCacheDao.getAll()

    override suspend fun getCustomFrpIds() = preferencesManager.loadStringSet(KEY_CUSTOM_FRP_IDS, emptySet())
    override suspend fun setCustomFrpIds(ids: Set<String>) = preferencesManager.saveStringSet(KEY_CUSTOM_FRP_IDS, ids)

    override suspend fun isKioskModeEnabled() = preferencesManager.loadBoolean(KEY_KIOSK_MODE_ENABLED, false)
    /**
     * Uses the same aliasing as removeAppsFromCache: the write goes through the package-level
     * setKioskModeEnabled instead of saving the key itself, while the getter reads
     * KEY_KIOSK_MODE_ENABLED directly.
     */
    override suspend fun setKioskModeEnabled(isEnabled: Boolean) = storeKioskModeEnabled(isEnabled)
    override suspend fun getKioskAppPackages() = preferencesManager.loadStringSet(KEY_KIOSK_APPS, emptySet())
    override suspend fun setKioskAppPackages(packageNames: Set<String>) =
        preferencesManager.saveStringSet(KEY_KIOSK_APPS, packageNames)
    override suspend fun getKioskActionButtons() = preferencesManager.loadStringSet(KEY_KIOSK_ACTION_BUTTONS, emptySet())
    override suspend fun setKioskActionButtons(buttons: Set<String>) =
        preferencesManager.saveStringSet(KEY_KIOSK_ACTION_BUTTONS, buttons)
    /**
     * Returns null when no title is stored. setKioskTitle always writes a string, so once a title
     * is saved it cannot be cleared through this class.
     */
    override suspend fun getKioskTitle() = preferencesManager.loadString(KEY_KIOSK_TITLE, null)
    override suspend fun setKioskTitle(title: String) = preferencesManager.saveString(KEY_KIOSK_TITLE, title)
    override suspend fun isKioskAppMonitorEnabled() = preferencesManager.loadBoolean(KEY_KIOSK_APP_MONITOR, false)
    override suspend fun setKioskAppMonitorEnabled(isEnabled: Boolean) =
        preferencesManager.saveBoolean(KEY_KIOSK_APP_MONITOR, isEnabled)
    override suspend fun isKioskSettingsInLockTaskEnabled() =
        preferencesManager.loadBoolean(KEY_KIOSK_SETTINGS_IN_LOCK_TASK, false)
    override suspend fun setKioskSettingsInLockTaskEnabled(isEnabled: Boolean) =
        preferencesManager.saveBoolean(KEY_KIOSK_SETTINGS_IN_LOCK_TASK, isEnabled)
    override suspend fun isKioskShutdownAllowed() = preferencesManager.loadBoolean(KEY_KIOSK_SHUTDOWN_ALLOWED, false)
    override suspend fun setKioskShutdownAllowed(isAllowed: Boolean) =
        preferencesManager.saveBoolean(KEY_KIOSK_SHUTDOWN_ALLOWED, isAllowed)
    override suspend fun getKioskWebsiteUrls() = preferencesManager.loadStringSet(KEY_KIOSK_WEBSITES, emptySet())
    override suspend fun setKioskWebsiteUrls(urls: Set<String>) = preferencesManager.saveStringSet(KEY_KIOSK_WEBSITES, urls)
    /**
     * Passing null to setSingleWebsiteKioskUrl removes the key, and this getter then returns null
     * again.
     */
    override suspend fun getSingleWebsiteKioskUrl() = preferencesManager.loadString(KEY_SINGLE_WEBSITE_URL, null)
    override suspend fun setSingleWebsiteKioskUrl(url: String?) = preferencesManager.saveString(KEY_SINGLE_WEBSITE_URL, url)
    /**
     * The enabled flag is stored apart from the URL, so either one can be set without the other.
     */
    override suspend fun isSingleWebsiteKioskEnabled() = preferencesManager.loadBoolean(KEY_SINGLE_WEBSITE_ENABLED, false)
    override suspend fun setSingleWebsiteKioskEnabled(isEnabled: Boolean) =
        preferencesManager.saveBoolean(KEY_SINGLE_WEBSITE_ENABLED, isEnabled)
    /**
     * This is write-only here, and a null layout removes the key.
     */
    override suspend fun setKioskLayoutJson(json: String?) = preferencesManager.saveString(KEY_KIOSK_LAYOUT_JSON, json)

    override suspend fun getActiveEmbeddedRouteId() = preferencesManager.loadString(KEY_ACTIVE_ROUTE, null)
    override suspend fun getNetworkOnlyRouteId() = preferencesManager.loadString(KEY_NETWORK_ONLY_ROUTE, null)
    /**
     * A null value removes the key, and getNetworkOnlyRouteId then returns null.
     */
    override suspend fun setNetworkOnlyRouteId(routeId: String?) = preferencesManager.saveString(KEY_NETWORK_ONLY_ROUTE, routeId)
    /**
     * Stored like the blocked set: it reads as an empty set when absent and is replaced whole on
     * each save.
     */
    override suspend fun getEmbeddedRouteBlockedSnapshot() =
        preferencesManager.loadStringSet(KEY_ROUTE_BLOCKED_SNAPSHOT, emptySet())
    override suspend fun setEmbeddedRouteBlockedSnapshot(packageNames: Set<String>) =
        preferencesManager.saveStringSet(KEY_ROUTE_BLOCKED_SNAPSHOT, packageNames)

    override suspend fun isToggleOnStart() = preferencesManager.loadBoolean(KEY_TOGGLE_ON_START, false)
    override suspend fun setToggleOnStart(isEnabled: Boolean) = preferencesManager.saveBoolean(KEY_TOGGLE_ON_START, isEnabled)
    override suspend fun useCheckbox() = preferencesManager.loadBoolean(KEY_USE_CHECKBOX, false)
    override suspend fun setUseCheckbox(isEnabled: Boolean) = preferencesManager.saveBoolean(KEY_USE_CHECKBOX, isEnabled)
    override suspend fun areAllUpdatesDisabled() = preferencesManager.loadBoolean(KEY_ALL_UPDATES_DISABLED, false)
    override suspend fun setAllUpdatesDisabled(isDisabled: Boolean) =
        preferencesManager.saveBoolean(KEY_ALL_UPDATES_DISABLED, isDisabled)
    override suspend fun isShowBootToastEnabled() = preferencesManager.loadBoolean(KEY_SHOW_BOOT_TOAST, false)
    override suspend fun setShowBootToastEnabled(isEnabled: Boolean) =
        preferencesManager.saveBoolean(KEY_SHOW_BOOT_TOAST, isEnabled)
    /**
     * Defaults to true, unlike the other fixed-key booleans, so it reads as on until a false value
     * is stored under its key.
     */
    override suspend fun isAutoUpdateCheckEnabled() = preferencesManager.loadBoolean(KEY_AUTO_UPDATE_CHECK, true)

    override suspend fun isSettingsLocked() = preferencesManager.loadBoolean(KEY_SETTINGS_LOCKED, false)
    /**
     * The key and the fallback both come from the exemption itself, so each exemption can default
     * to open or closed.
     */
    override suspend fun isExemptWhenLocked(exemption: LockExemption) =
        preferencesManager.loadBoolean(exemption.preferenceKey, exemption.openByDefault)
    /**
     * This short-circuits, so when the settings are unlocked the exemption is never read. For
     * example, with the settings locked, the exemption key absent and openByDefault true, the
     * result is !true || true = true, so the area stays reachable.
     */
    override suspend fun isAreaReachable(exemption: LockExemption) = !isSettingsLocked() || isExemptWhenLocked(exemption)

    /**
     * The string values are the stored key names. Changing one orphans the data already saved
     * under the old name, and the getter then falls back to its default.
     */
    private companion object {
        // Read directly from the same file elsewhere too (kiosk guard, DNS filter, update reporter).
        const val KEY_SETUP_COMPLETE = "is_setup_complete"
        const val KEY_KIOSK_ONLY_MODE = "kiosk_only_mode"
        // This is a different key from KEY_KIOSK_ONLY_MODE, and the two flags are stored and read
        // independently.
        const val KEY_KIOSK_MODE_ENABLED = "kiosk_mode_enabled"
        const val KEY_KIOSK_APPS = "kiosk_app_packages"
        const val KEY_ALL_UPDATES_DISABLED = "update_pref_disable_all_updates"
        // Named in PresetPreferenceScope.
        const val KEY_SEEN_WELCOME = "has_seen_welcome"
        const val KEY_PASSWORD_HASH = "password_hash"
        const val KEY_KIOSK_CODE_HASH = "kiosk_code_hash"
        const val KEY_BLOCKED_APPS = "blocked_app_packages"
        const val KEY_SUSPENDED_APPS = "suspended_app_packages"
        const val KEY_CUSTOM_FRP_IDS = "custom_frp_ids"
        const val KEY_ACTIVE_ROUTE = "active_embedded_route_id"
        const val KEY_NETWORK_ONLY_ROUTE = "network_only_route_id"
        const val KEY_ROUTE_BLOCKED_SNAPSHOT = "embedded_route_blocked_snapshot"
        const val KEY_SETTINGS_LOCKED = "settings_locked_permanently"
        // The ids of the settings toggles that show these values.
        const val KEY_TOGGLE_ON_START = "toggle_ui_position"
        const val KEY_USE_CHECKBOX = "toggle_ui_control_type"
        const val KEY_SHOW_BOOT_TOAST = "toggle_show_boot_toast"
        const val KEY_AUTO_UPDATE_CHECK = "toggle_update_notify"
        const val KEY_KIOSK_ACTION_BUTTONS = "kiosk_action_buttons"
        const val KEY_KIOSK_TITLE = "kiosk_title"
        const val KEY_KIOSK_APP_MONITOR = "kiosk_app_monitor_enabled"
        const val KEY_KIOSK_SETTINGS_IN_LOCK_TASK = "kiosk_settings_in_lock_task"
        const val KEY_KIOSK_SHUTDOWN_ALLOWED = "kiosk_shutdown_allowed"
        const val KEY_KIOSK_WEBSITES = "kiosk_website_urls"
        const val KEY_SINGLE_WEBSITE_URL = "single_website_kiosk_url"
        const val KEY_SINGLE_WEBSITE_ENABLED = "single_website_kiosk_enabled"
        const val KEY_KIOSK_LAYOUT_JSON = "kiosk_layout_json"
    }
}
