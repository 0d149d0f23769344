/*
 * Applies a parsed payload through the preset manager and renders its report, or its failure, as a
 * message; failures are logged by exception class only.
 */
package com.miratra.mdm.ui.screens.settings

import com.miratra.mdm.R
import com.miratra.mdm.data.model.SettingsPresetPayload
import com.miratra.mdm.data.preset.PresetApplyReport
import com.miratra.mdm.utils.FileLogger
import kotlin.coroutines.cancellation.CancellationException

// Applies an already-parsed preset and renders the outcome as user-facing text.
internal suspend fun SettingsViewModel.applyPresetOutcome(payload: SettingsPresetPayload): String {
    val result = runCatching { settingsPresetManager.applyPreset(payload) }
    result.onFailure { error ->
        if (error is CancellationException) throw error
        FileLogger.log("SettingsPreset", "Preset apply failed: ${error.javaClass.simpleName}")
        // Null or blank messages use the generic apply error.
        val reason = error.message?.takeIf { it.isNotBlank() }
            ?: context.getString(R.string.settings_preset_error_apply)
        return context.getString(R.string.settings_preset_rejected, reason)
    }
    return describeOutcome(result.getOrThrow())
}
