package com.miratra.mdm.kiosk.manager

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.provider.Settings
import android.telecom.TelecomManager
import com.miratra.mdm.appblocker.schedule.AppRestrictionCoordinator
import com.miratra.mdm.data.repository.SettingsRepository
import com.miratra.mdm.utils.FileLogger
import dagger.hilt.android.qualifiers.ApplicationContext
import android.content.pm.PackageManager
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Keeps the **Assistant** from being opened inside the kiosk.
 *
 * The assistant packages stay enabled and installed; they are only suspended
 * through [AppRestrictionCoordinator] while the kiosk is active, and released
 * again afterwards.
 *
 * Left open are assistants the kiosk's allowed-app list contains, the home
 * screen, the phone and dialer, the enabled keyboards (unless they are an
 * assistant by name or setting), the default keyboard and this app itself.
 */
@Singleton
class KioskAssistantBlocker @Inject constructor(
    @ApplicationContext private val context: Context,
    private val settingsRepository: SettingsRepository,
    private val restrictionCoordinator: AppRestrictionCoordinator,
) {

    /**
     * Suspends the assistant packages that the kiosk does not allow and logs
     * what was held, what was left open and what was refused.
     */
    suspend fun apply() {
        val foreground = settingsRepository.getKioskAppPackages()
        val assistants = assistantPackages()
        // Known assistant names count here even when not installed, so an assistant cannot pass as
        // an open home or keyboard package.
        val assistantNames = KNOWN_ASSISTANTS + configuredAssistantPackages()
        // Home, phone and keyboards stay usable unless they are an assistant by
        // name or setting; the default keyboard stays usable in any case.
        val alwaysOpen = (homePackages() + phoneAndKeyboardPackages()) - assistantNames + defaultKeyboardPackages()
        // The default keyboard is added back after assistantNames is subtracted, so it stays open
        // even when it is an assistant; own package is never held.
        val held = assistants - foreground - alwaysOpen - context.packageName

        // The same call with an empty set is what release uses to lift the suspension.
        val result = restrictionCoordinator.setKioskAssistantSuspended(held)
        // Exempted: whatever the user let inside the kiosk.
        val exempt = assistants.intersect(foreground)
        // Also left open: an assistant that is the keyboard in use and not
        // already allowed by the kiosk.
        val keyboard = assistants.intersect(assistantNames)
            .intersect(defaultKeyboardPackages()) - foreground
        val exemptNote = if (exempt.isEmpty()) "" else "; left open because the kiosk allows it: " + exempt.joinToString()
        val keyboardNote = if (keyboard.isEmpty()) "" else "; left open as the keyboard in use: " + keyboard.joinToString()
        // Refused packages are listed only when the coordinator reports failure.
        val failedNote = if (result.isSuccess) "" else "; refused: " + result.failedToSuspend.joinToString()
        FileLogger.log(
            TAG,
            "Assistant held closed in the kiosk: " +
                held.joinToString().ifEmpty { "none found" } +
                exemptNote + keyboardNote + failedNote,
        )
    }

    /**
     * Whether the kiosk's allowed-app list contains a known or configured
     * assistant.
     */
    suspend fun isAssistantAllowedInKiosk(): Boolean {
        val foreground = settingsRepository.getKioskAppPackages()
        // An empty allowed-app list gives false.
        return (KNOWN_ASSISTANTS + configuredAssistantPackages()).any { it in foreground }
    }

    /**
     * Lifts the kiosk's assistant suspension, if any package is currently held.
     */
    suspend fun release() {
        val held = restrictionCoordinator.kioskAssistantSuspended()
        // Nothing held means no call and no log line.
        if (held.isEmpty()) {
            return
        }
        val result = restrictionCoordinator.setKioskAssistantSuspended(emptySet())
        FileLogger.log(TAG, "Assistant released after the kiosk (ok=${result.isSuccess}).")
    }

    /**
     * The configured assistants, the packages that handle the standard assist
     * intents and the known assistants that are installed, without blank,
     * protected or uninstalled entries.
     */
    private fun assistantPackages(): Set<String> {
        val found = mutableSetOf<String>()
        // What the user has configured as the assistant.
        configuredAssistantPackages().mapTo(found) { it }
        ASSIST_ACTIONS.forEach { action ->
            runCatching {
                // A failing query skips only that action; the other actions still resolve.
                context.packageManager.queryIntentActivities(Intent(action), PackageManager.MATCH_DEFAULT_ONLY)
            }.getOrNull().orEmpty().forEach { resolved ->
                resolved.activityInfo?.packageName?.let { found.add(it) }
            }
        }
        KNOWN_ASSISTANTS.filterTo(found) { isInstalled(it) }
        // Query results and settings may name blank, protected or removed packages, so every
        // source is filtered once more here.
        return found.filter { it.isNotBlank() && it !in NEVER_SUSPENDED && isInstalled(it) }.toSet()
    }

    /**
     * The assistant the user has chosen, read from the `assistant` and
     * `voice_interaction_service` secure settings.
     */
    private fun configuredAssistantPackages(): Set<String> {
        val resolver = context.contentResolver
        return listOf(SETTING_ASSISTANT, SETTING_VOICE_INTERACTION_SERVICE)
            .mapNotNull { key -> runCatching { Settings.Secure.getString(resolver, key) }.getOrNull() }
            .filter { it.isNotBlank() }
            .map { value -> ComponentName.unflattenFromString(value)?.packageName ?: value.substringBefore('/') }
            .filter { it.isNotBlank() && it !in NEVER_SUSPENDED }
            .toSet()
    }

    private fun defaultKeyboardPackages(): Set<String> {
        val flattened = runCatching {
            Settings.Secure.getString(context.contentResolver, Settings.Secure.DEFAULT_INPUT_METHOD)
        }.getOrNull()
        val packageName = flattened
            ?.let { ComponentName.unflattenFromString(it)?.packageName ?: it.substringBefore('/') }
            ?.trim()
            ?.takeIf { it.isNotEmpty() }
        // Empty when the setting is missing, unreadable or blank.
        return setOfNotNull(packageName)
    }

    private fun homePackages(): Set<String> {
        val intent = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME)
        return runCatching {
            // MATCH_ALL keeps every home handler open, not only the default one.
            context.packageManager.queryIntentActivities(intent, PackageManager.MATCH_ALL)
                .mapNotNull { it.activityInfo?.packageName }
                .toSet()
        }.getOrDefault(emptySet())
    }

    /**
     * The phone system packages, the default dialer and every enabled keyboard.
     */
    private fun phoneAndKeyboardPackages(): Set<String> {
        val packages = PHONE_PACKAGES.toMutableSet()
        val dialer = runCatching {
            (context.getSystemService(Context.TELECOM_SERVICE) as? TelecomManager)?.defaultDialerPackage
        }.getOrNull()
        dialer?.let { packages.add(it) }
        val keyboards = runCatching {
            Settings.Secure.getString(context.contentResolver, Settings.Secure.ENABLED_INPUT_METHODS)
        }.getOrNull().orEmpty()
        // Entries are split on ':' with subtype IDs after ';', so "a.b/.X;12:c.d/.Y" gives "a.b"
        // and "c.d".
        keyboards.split(':')
            .map { it.substringBefore(';').substringBefore('/').trim() }
            .filter { it.isNotEmpty() }
            .forEach(packages::add)
        return packages
    }

    /**
     * Only a missing package counts as not installed; other exceptions propagate.
     */
    private fun isInstalled(packageName: String): Boolean = try {
        context.packageManager.getApplicationInfo(packageName, 0)
        true
    } catch (e: PackageManager.NameNotFoundException) {
        false
    }

    private companion object {
        const val TAG = "KioskAssistant"

        val ASSIST_ACTIONS = listOf(
            Intent.ACTION_ASSIST,
            Intent.ACTION_VOICE_COMMAND,
            @Suppress("DEPRECATION")
            Intent.ACTION_SEARCH_LONG_PRESS,
        )

        const val SETTING_ASSISTANT = "assistant"
        const val SETTING_VOICE_INTERACTION_SERVICE = "voice_interaction_service"

        val KNOWN_ASSISTANTS = setOf(
            "com.google.android.googlequicksearchbox",
            "com.google.android.apps.bard",
            "com.google.android.apps.googleassistant",
        )

        val PHONE_PACKAGES = setOf(
            "com.android.phone",
            "com.android.server.telecom",
        )

        // Never suspended, however they are reached: the framework, Settings,
        // System UI and Google's core services and store.
        val NEVER_SUSPENDED = setOf(
            "android",
            "com.android.settings",
            "com.android.systemui",
            "com.google.android.gms",
            "com.google.android.gsf",
            "com.android.vending",
        )
    }
}
