package com.miratra.mdm.appblocker.schedule.ui

import com.miratra.mdm.appblocker.schedule.AppSchedule

/**
 * Defaults describe a gated, empty screen. exactAlarmAllowed and supported start true, so they
 * read as allowed until set otherwise.
 */
data class AppScheduleUiState(
    /** The access check passed — the screen's gate is lifted. */
    val accessGranted: Boolean = false,
    /** A settings lock is on but wasn't unlocked. */
    val lockedBySettingsLock: Boolean = false,
    val isAuthenticating: Boolean = false,
    val passwordError: String? = null,
    val isLoading: Boolean = false,
    val isSaving: Boolean = false,

    val apps: List<SchedulableApp> = emptyList(),
    val displayedApps: List<SchedulableApp> = emptyList(),
    val searchQuery: String = "",

    val rules: List<AppSchedule> = emptyList(),

    /** Ids of the rules blocking right now. */
    val activeRuleIds: Set<String> = emptySet(),

    /** Non-null while the editor dialog is open. */
    val editor: ScheduleRuleDraft? = null,
    /** The draft as it was when the editor opened — unsaved-changes check. */
    val editorOriginal: ScheduleRuleDraft? = null,
    val discardPromptVisible: Boolean = false,
    /** id of the rule awaiting delete confirmation, null = no dialog. */
    val pendingDeleteId: String? = null,

    val exactAlarmAllowed: Boolean = true,
    val supported: Boolean = true,
    val message: String? = null,
) {
    /**
     * False whenever the editor is closed, even if a stale original remains. Otherwise it compares
     * the draft with the snapshot taken on open using equals.
     */
    val hasUnsavedEdits: Boolean
        get() = editor != null && editor != editorOriginal
}
