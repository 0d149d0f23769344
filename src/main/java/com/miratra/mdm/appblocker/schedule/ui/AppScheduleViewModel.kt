/*
 * Drives the app-schedule screen: it gates access behind the settings lock and an optional
 * password, then loads rule lists and installed apps and edits one rule draft at a time. All UI
 * state lives in one MutableStateFlow, and onEvent changes it either directly or through private
 * helpers. Every change to the stored rules goes through persist, which checks access again, saves
 * through the coordinator and then reloads from the repository. An access generation counter and a
 * single expiry job make sure coroutines started before access was lost or renewed cannot update
 * the screen afterwards.
 */
package com.miratra.mdm.appblocker.schedule.ui

import android.content.Context
import android.content.Intent
import android.os.Build
import android.provider.Settings
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.miratra.mdm.R
import com.miratra.mdm.appblocker.schedule.AppSchedule
import com.miratra.mdm.appblocker.schedule.AppScheduleCoordinator
import com.miratra.mdm.appblocker.schedule.AppScheduleEvaluator
import com.miratra.mdm.appblocker.schedule.AppScheduleRepository
import com.miratra.mdm.appblocker.schedule.SaveScheduleResult
import com.miratra.mdm.appblocker.schedule.ScheduleWindow
import com.miratra.mdm.data.repository.LockExemption
import com.miratra.mdm.data.repository.SettingsRepository
import com.miratra.mdm.ministore.domain.MiniStoreAccessGate
import com.miratra.mdm.security.PasswordManager
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import java.util.Locale
import java.util.UUID
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@HiltViewModel
class AppScheduleViewModel @Inject constructor(
    @ApplicationContext private val context: Context,
    private val settingsRepository: SettingsRepository,
    private val passwordManager: PasswordManager,
    private val accessGate: MiniStoreAccessGate,
    private val repository: AppScheduleRepository,
    private val coordinator: AppScheduleCoordinator
) : ViewModel() {

    /**
     * Schedules need API 24 (N) or later, so the starting state already marks older devices
     * unsupported; checkAccess repeats this check and also clears isLoading.
     */
    private val _uiState = MutableStateFlow(
        AppScheduleUiState(supported = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
    )
    val uiState: StateFlow<AppScheduleUiState> = _uiState.asStateFlow()
    // Bumped whenever access is revoked so results of older coroutines are ignored.
    private var accessGeneration = 0L
    /**
     * Delayed job that revokes on-screen access when the gate's grant runs out; it is cancelled
     * whenever access is rechecked, revoked or lost.
     */
    private var expiryJob: Job? = null

    init {
        // Access is decided before anything is loaded, so rules and apps are only read once the
        // user is authorized.
        checkAccess()
    }

    fun onEvent(event: AppScheduleEvent) {
        when (event) {
            is AppScheduleEvent.SubmitPassword -> submitPassword(event.password)
            AppScheduleEvent.NewRule -> {
                // The cap of 12 counts the rules already loaded; editing an existing rule never
                // hits it.
                if (_uiState.value.rules.size >= 12) {
                    showMessage(R.string.app_schedule_error_too_many)
                } else {
                    // A blank draft has a null id, so saveEditor later gives it a new UUID.
                    openEditor(ScheduleRuleDraft())
                }
            }
            is AppScheduleEvent.EditRule -> _uiState.value.rules.firstOrNull {
                // An unknown id does nothing, so a stale click on a removed rule opens no editor.
                it.id == event.id
            }?.let { openEditor(it.toDraft()) }
            is AppScheduleEvent.SetRuleEnabled -> setRuleEnabled(event.id, event.enabled)
            is AppScheduleEvent.RequestDelete -> _uiState.update { it.copy(pendingDeleteId = event.id) }
            AppScheduleEvent.DismissDelete -> _uiState.update { it.copy(pendingDeleteId = null) }
            AppScheduleEvent.ConfirmDelete -> deletePending()
            is AppScheduleEvent.NameChanged -> {
                // Names are cut to MAX_NAME_LENGTH (40) characters as they are typed.
                updateEditor { it.copy(name = event.name.take(MAX_NAME_LENGTH)) }
            }
            is AppScheduleEvent.SearchChanged -> {
                _uiState.update { it.copy(searchQuery = event.query) }
                // The query is stored first, because filterApps reads it back from the state.
                filterApps()
            }
            is AppScheduleEvent.ToggleApp -> updateEditor {
                it.copy(selectedPackages = it.selectedPackages.toggle(event.packageName))
            }
            is AppScheduleEvent.ToggleDay -> updateEditor {
                it.copy(selectedDays = it.selectedDays.toggle(event.day))
            }
            is AppScheduleEvent.SetDays -> updateEditor { it.copy(selectedDays = event.days) }
            is AppScheduleEvent.StartChanged -> updateWindow(event.index) {
                it.copy(startMinuteOfDay = event.minuteOfDay)
            }
            is AppScheduleEvent.EndChanged -> updateWindow(event.index) {
                it.copy(endMinuteOfDay = event.minuteOfDay)
            }
            // A new window starts where the last one ends and runs 60 minutes, wrapping past
            // midnight: a last end of 1410 (23:30) gives a window from 1410 to 30 (00:30). No
            // window is added once there are 6.
            AppScheduleEvent.AddWindow -> updateEditor {
                if (it.windows.size >= 6) it
                else {
                    val start = it.windows.last().endMinuteOfDay
                    it.copy(
                        windows = it.windows + ScheduleWindow(
                            start,
                            (start + 60) % 1440
                        )
                    )
                }
            }
            is AppScheduleEvent.RemoveWindow -> updateEditor {
                // At least one window always remains, which AddWindow depends on when it reads the
                // last window.
                if (it.windows.size <= 1 || event.index !in it.windows.indices) it
                else it.copy(windows = it.windows.filterIndexed { i, _ -> i != event.index })
            }
            is AppScheduleEvent.EnabledChanged -> updateEditor { it.copy(enabled = event.enabled) }
            AppScheduleEvent.Save -> saveEditor()
            AppScheduleEvent.CloseEditor -> {
                // If there are unsaved edits, the discard prompt is shown instead of closing;
                // ConfirmDiscard then closes without saving.
                if (_uiState.value.hasUnsavedEdits) _uiState.update { it.copy(discardPromptVisible = true) }
                else closeEditor()
            }
            AppScheduleEvent.ConfirmDiscard -> closeEditor()
            AppScheduleEvent.DismissDiscard -> _uiState.update { it.copy(discardPromptVisible = false) }
            AppScheduleEvent.OpenExactAlarmSettings -> openExactAlarmSettings()
            AppScheduleEvent.ClearMessage -> _uiState.update { it.copy(message = null) }
        }
    }

    /**
     * editorOriginal starts equal to the draft, so a draft that was just opened has no unsaved
     * edits.
     */
    private fun openEditor(draft: ScheduleRuleDraft) {
        _uiState.update {
            it.copy(
                searchQuery = "",
                editor = draft,
                editorOriginal = draft,
                discardPromptVisible = false
            )
        }
        filterApps()
    }

    private fun closeEditor() {
        _uiState.update {
            it.copy(
                searchQuery = "",
                editor = null,
                editorOriginal = null,
                discardPromptVisible = false
            )
        }
        filterApps()
    }

    private fun updateEditor(block: (ScheduleRuleDraft) -> ScheduleRuleDraft) {
        // When no editor is open, the state is returned unchanged, so editor events that arrive
        // after closing are dropped.
        _uiState.update { state -> state.editor?.let { state.copy(editor = block(it)) } ?: state }
    }

    /**
     * An out-of-range index leaves the draft unchanged rather than throwing.
     */
    private fun updateWindow(index: Int, block: (ScheduleWindow) -> ScheduleWindow) =
        updateEditor { draft ->
            if (index !in draft.windows.indices) draft else draft.copy(
                windows = draft.windows.mapIndexed { i, value -> if (i == index) block(value) else value }
            )
        }

    private fun showMessage(resourceId: Int) =
        _uiState.update { it.copy(message = context.getString(resourceId)) }

    /**
     * Raising the generation makes any checkAccess or submitPassword still running discard its
     * result before the gate is revoked; checkAccess then runs again and can grant access straight
     * away when no password is set.
     */
    fun onBackgrounded() {
        accessGeneration += 1L
        expiryJob?.cancel()
        accessGate.revoke()
        _uiState.update {
            it.copy(
                accessGranted = false,
                isAuthenticating = false,
                passwordError = null,
                isLoading = false
            )
        }
        checkAccess()
    }

    fun refreshExactAlarmPermission() {
        _uiState.update { it.copy(exactAlarmAllowed = coordinator.canScheduleExactAlarms()) }
    }

    /**
     * The generation is captured before the suspending reads and compared after each one, so a
     * result from before onBackgrounded or expiry is never applied.
     */
    private fun checkAccess() {
        val generation = accessGeneration
        viewModelScope.launch {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                _uiState.update { it.copy(isLoading = false, supported = false) }
                return@launch
            }
            val locked = settingsRepository.isSettingsLocked()
            val exempt = settingsRepository.isExemptWhenLocked(LockExemption.SCHEDULES)
            if (generation != accessGeneration) return@launch
            // The settings lock wins unless schedules are exempt, and it shows a lock screen
            // instead of the password prompt.
            if (locked && !exempt) {
                expiryJob?.cancel()
                _uiState.update {
                    it.copy(
                        accessGranted = false,
                        lockedBySettingsLock = true,
                        isAuthenticating = false,
                        passwordError = null,
                        isLoading = false
                    )
                }
                return@launch
            }
            val privileged = accessGate.isPrivileged()
            // Without a password everyone is authorized; isLoading follows authorized so a spinner
            // shows until load finishes.
            val authorized = privileged || !passwordManager.isPasswordSet()
            if (generation != accessGeneration) return@launch
            _uiState.update {
                it.copy(
                    accessGranted = authorized,
                    lockedBySettingsLock = false,
                    isLoading = authorized,
                    exactAlarmAllowed = coordinator.canScheduleExactAlarms()
                )
            }
            // Only a gate grant has an expiry; access that comes only from having no password has
            // no timer.
            if (privileged) armAccessExpiry()
            if (authorized) load()
        }
    }

    private fun submitPassword(password: String) {
        // Ignores repeated submits while one check is still running.
        if (_uiState.value.isAuthenticating) return
        val generation = accessGeneration
        viewModelScope.launch {
            _uiState.update { it.copy(isAuthenticating = true, passwordError = null) }
            // The check runs on the Default dispatcher, off the main thread.
            val accepted = withContext(Dispatchers.Default) {
                passwordManager.verifyPassword(password)
            }
            if (generation != accessGeneration) return@launch
            if (accepted) {
                accessGate.grant()
                // The timer is armed after grant so it uses the time left on the new grant.
                armAccessExpiry()
                _uiState.update { it.copy(accessGranted = true, isAuthenticating = false, passwordError = null) }
                load()
            } else {
                _uiState.update {
                    it.copy(
                        isAuthenticating = false,
                        passwordError = context.getString(R.string.dialog_error_wrong_password)
                    )
                }
            }
        }
    }

    private fun armAccessExpiry() {
        expiryJob?.cancel()
        val remaining = accessGate.remainingMillis()
        // A grant that has already run out, or none at all, starts no timer.
        if (remaining <= 0L) return
        expiryJob = viewModelScope.launch {
            delay(remaining)
            // If the grant was renewed in the meantime, access stays. Without a password access
            // also stays, because checkAccess would grant it again anyway.
            if (accessGate.isPrivileged()) return@launch
            if (passwordManager.isPasswordSet()) {
                // The generation is raised so that a password check or save still running cannot
                // set access back.
                accessGeneration += 1L
                _uiState.update {
                    it.copy(
                        accessGranted = false,
                        isAuthenticating = false,
                        passwordError = null,
                        isLoading = false,
                        isSaving = false
                    )
                }
            }
        }
    }

    private fun load() {
        viewModelScope.launch {
            _uiState.update { it.copy(isLoading = true) }
            val rules = withContext(Dispatchers.IO) {
                // Scheduling is reconciled before the rules are read, so the list matches what is
                // actually scheduled.
                coordinator.reconcileAndReschedule()
                repository.loadAll()
            }
            val apps = withContext(Dispatchers.IO) { loadSafeLauncherApps() }
            _uiState.update {
                it.copy(
                    apps = apps,
                    displayedApps = apps,
                    rules = rules,
                    activeRuleIds = rules.activeIds(),
                    exactAlarmAllowed = coordinator.canScheduleExactAlarms(),
                    isLoading = false
                )
            }
            // displayedApps was just reset to the full list; this reapplies the current search
            // query.
            filterApps()
        }
    }

    private fun saveEditor() {
        val state = _uiState.value
        // Does nothing if no editor is open; the first validation error is shown and nothing is
        // saved.
        val draft = state.editor ?: return
        validate(draft)?.let { showMessage(it); return }
        val schedule = AppSchedule.of(
            packageNames = draft.selectedPackages,
            days = draft.selectedDays,
            windows = draft.windows,
            enabled = draft.enabled,
            id = draft.id ?: UUID.randomUUID().toString(),
            name = draft.name
        )
        // A draft whose id is already in the list replaces that rule in place; a new id is
        // appended at the end.
        val rules = if (state.rules.any { it.id == schedule.id }) {
            state.rules.map { if (it.id == schedule.id) schedule else it }
        } else {
            state.rules + schedule
        }
        // The editor stays open only when exact-alarm permission is missing, so the user can grant
        // it and save again; after a reconcile failure it closes too.
        persist(rules, R.string.app_schedule_saved) { if (it) closeEditor() }
    }

    private fun setRuleEnabled(id: String, enabled: Boolean) {
        val state = _uiState.value
        val rule = state.rules.firstOrNull { it.id == id } ?: return
        // Only enabling is validated, so a rule that is incomplete can always be turned off.
        if (enabled) validate(rule.toDraft().copy(enabled = true))?.let { showMessage(it); return }
        val rules = state.rules.map { if (it.id == id) it.copy(enabled = enabled) else it }
        persist(
            rules,
            if (enabled) R.string.app_schedule_rule_enabled else R.string.app_schedule_rule_disabled
        )
    }

    private fun deletePending() {
        val state = _uiState.value
        val id = state.pendingDeleteId ?: return
        _uiState.update { it.copy(pendingDeleteId = null) }
        persist(state.rules.filterNot { it.id == id }, R.string.app_schedule_rule_deleted)
    }

    /**
     * Returns the string id of the first rule broken, or null. Equal start and end times are
     * always rejected, while days and apps are only required for enabled rules, so a disabled
     * draft with no days passes.
     */
    private fun validate(draft: ScheduleRuleDraft): Int? = when {
        draft.windows.any { it.startMinuteOfDay == it.endMinuteOfDay } ->
            R.string.app_schedule_error_same_time
        draft.enabled && draft.selectedDays.isEmpty() ->
            R.string.app_schedule_error_days_required
        draft.enabled && draft.selectedPackages.isEmpty() ->
            R.string.app_schedule_error_apps_required
        else -> null
    }

    /**
     * The isSaving guard is read before the coroutine starts; a second call made before isSaving
     * is set inside the coroutine can get past it.
     */
    private fun persist(
        rules: List<AppSchedule>,
        savedMessage: Int,
        done: (Boolean) -> Unit = {}
    ) {
        if (_uiState.value.isSaving) return
        viewModelScope.launch {
            // Access is checked again at write time because the settings lock or the grant may
            // have changed since the screen opened.
            if (!hasCurrentAccess()) {
                accessGeneration += 1L
                expiryJob?.cancel()
                _uiState.update { it.copy(accessGranted = false, passwordError = null, isSaving = false) }
                return@launch
            }
            _uiState.update { it.copy(isSaving = true) }
            val result = coordinator.save(rules)
            // After every result the stored rules are read back, so the UI shows what was really
            // saved rather than the list that was sent.
            val loaded = withContext(Dispatchers.IO) { repository.loadAll() }
            when (result) {
                SaveScheduleResult.Saved -> _uiState.update {
                    it.copy(
                        isSaving = false,
                        rules = loaded,
                        activeRuleIds = loaded.activeIds(),
                        message = context.getString(savedMessage)
                    )
                }
                // Here the loaded rules are not applied and the list on screen stays as it was.
                SaveScheduleResult.ExactAlarmPermissionRequired -> _uiState.update {
                    it.copy(
                        isSaving = false,
                        exactAlarmAllowed = false,
                        message = context.getString(R.string.app_schedule_exact_alarm_required)
                    )
                }
                is SaveScheduleResult.ReconcileFailed -> _uiState.update {
                    it.copy(
                        isSaving = false,
                        rules = loaded,
                        activeRuleIds = loaded.activeIds(),
                        message = context.getString(R.string.app_schedule_reconcile_failed)
                    )
                }
            }
            // done receives false only when exact-alarm permission is required.
            done(result != SaveScheduleResult.ExactAlarmPermissionRequired)
        }
    }

    /**
     * A LinkedHashSet keeps the rules' order, and rules with a null id are skipped.
     */
    private fun List<AppSchedule>.activeIds(): Set<String> =
        filter { AppScheduleEvaluator.isActive(it) }.mapNotNullTo(LinkedHashSet(), AppSchedule::id)

    /**
     * A null name turns into an empty string so the name field always has text.
     */
    private fun AppSchedule.toDraft() = ScheduleRuleDraft(
        id = id,
        name = name.orEmpty(),
        selectedPackages = packageNames,
        selectedDays = days,
        windows = this.windows,
        enabled = enabled
    )

    private suspend fun hasCurrentAccess(): Boolean {
        // An unreachable schedules area denies access even to a privileged session.
        if (!settingsRepository.isAreaReachable(LockExemption.SCHEDULES)) return false
        if (accessGate.isPrivileged()) return true
        return !passwordManager.isPasswordSet()
    }

    private fun openExactAlarmSettings() {
        // A null intent does nothing. If the activity can't start, general Settings opens instead,
        // with NEW_TASK because this is the application context and not an activity.
        val intent = coordinator.exactAlarmPermissionIntent() ?: return
        runCatching { context.startActivity(intent) }.onFailure {
            context.startActivity(Intent(Settings.ACTION_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        }
    }

    private fun filterApps() {
        val state = _uiState.value
        // Matching ignores case (Locale.ROOT) and surrounding spaces: " Chr " becomes "chr" and
        // matches any app label or package name containing it.
        val query = state.searchQuery.trim().lowercase(Locale.ROOT)
        _uiState.update {
            it.copy(
                displayedApps = if (query.isEmpty()) state.apps else state.apps.filter { app ->
                    app.appName.lowercase(Locale.ROOT).contains(query) ||
                        app.packageName.lowercase(Locale.ROOT).contains(query)
                }
            )
        }
    }

    /**
     * Packages that getApplicationInfo cannot resolve, such as uninstalled ones, are dropped, and
     * the rest are sorted by label ignoring case.
     */
    internal suspend fun loadSafeLauncherApps(): List<SchedulableApp> {
        val pm = context.packageManager
        return coordinator.schedulablePackageNames()
            .mapNotNull { pkg ->
                runCatching { pm.getApplicationInfo(pkg, 0) }.getOrNull()?.let {
                    SchedulableApp(it.loadLabel(pm).toString(), it.packageName, it.loadIcon(pm))
                }
            }
            .sortedBy { it.appName.lowercase(Locale.ROOT) }
    }

    /**
     * Returns a new set: the value is added, or removed if it was already there, and the original
     * set is left as it was.
     */
    private fun <T> Set<T>.toggle(value: T): Set<T> = toMutableSet().also {
        if (!it.add(value)) it.remove(value)
    }

    private companion object {
        const val MAX_NAME_LENGTH = 40
    }
}
