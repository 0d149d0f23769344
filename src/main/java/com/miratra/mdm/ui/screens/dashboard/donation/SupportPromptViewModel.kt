package com.miratra.mdm.ui.screens.dashboard.donation

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.miratra.mdm.donation.SupportPromptSchedule
import com.miratra.mdm.donation.SupportPromptSnooze
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * Backs the "support us" prompt. Exposes a single [isDue] flag read from
 * [SupportPromptSchedule] and a small set of actions the prompt fires from its buttons.
 *
 * State machine:
 *  - [isDue] starts `false` until the first [refresh] call lands.
 *  - [refresh] reads the schedule once; it skips the read while [isDue] is already `true`.
 *  - [onShown] records the showing with the schedule.
 *  - [onSupportChosen] flips the prompt off locally for the current session.
 *  - [onDismissed] similar, but used when the user explicitly dismisses the prompt.
 *  - [onSnoozed] hides the prompt and delegates to the schedule's [SupportPromptSchedule.snooze].
 */
@HiltViewModel
class SupportPromptViewModel @Inject constructor(
    private val schedule: SupportPromptSchedule,
) : ViewModel() {

    private val _isDue = MutableStateFlow(false)
    val isDue: StateFlow<Boolean> = _isDue.asStateFlow()

    /**
     * One-shot read of the schedule.
     */
    fun refresh() {
        // If the prompt is already showing, don't re-query the schedule.
        if (_isDue.value) return
        // The flag changes only when the suspend read returns. Until then it keeps its old value,
        // so a second refresh in that gap queries again.
        viewModelScope.launch {
            _isDue.value = schedule.isDue()
        }
    }

    /**
     * Only the schedule is told. isDue stays as it is, so the prompt remains visible.
     */
    fun onShown() {
        viewModelScope.launch {
            schedule.onShown()
        }
    }

    /**
     * The schedule is not updated, so a later refresh reads it again and may show the prompt once
     * more.
     */
    fun onSupportChosen() {
        // The prompt just hides for the current session.
        _isDue.value = false
    }

    fun onDismissed() {
        _isDue.value = false
    }

    fun onSnoozed(choice: SupportPromptSnooze) {
        // Hidden before the snooze is saved, so the UI reacts even if the save is slow.
        _isDue.value = false
        viewModelScope.launch {
            schedule.snooze(choice)
        }
    }
}
