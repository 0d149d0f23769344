package com.miratra.mdm.ui.components

import android.os.SystemClock
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.pointerInput

/**
 * Exactly this many: a sixth quick tap makes the count 6, and the following long press then fails
 * and resets it.
 */
private const val REQUIRED_TAPS = 5
private const val MAX_STEP_GAP_MS = 1_500L

/**
 * Wires a secret gesture against the receiver: [REQUIRED_TAPS] taps, each
 * within [MAX_STEP_GAP_MS] of the previous one, followed by a long press.
 * Returns the receiver unchanged when [enabled] is `false`.
 *
 * The callback is captured via `rememberUpdatedState` so a parent that
 * re-creates it between recompositions always has its latest version invoked.
 */
@Suppress("ModifierFactoryExtensionFunction")
fun Modifier.secretResetGesture(enabled: Boolean = true, onTriggered: () -> Unit): Modifier = composed {
    val currentOnTriggered by rememberUpdatedState(onTriggered)
    var tapCount by remember { mutableIntStateOf(0) }
    var lastStepAtMs by remember { mutableLongStateOf(0L) }

    // State is remembered before this return, so disabling and re-enabling keeps the same slots
    // and any partial count.
    if (!enabled) return@composed this

    // Keyed on Unit, so the detector is never restarted; it reads the delegated state on each
    // event rather than captured values.
    this.pointerInput(Unit) {
        detectTapGestures(
            onLongPress = { _: Offset ->
                val now = SystemClock.uptimeMillis()
                // The long press must follow the last tap closely enough;
                // its own duration is added to the allowed gap.
                val maxGap = viewConfiguration.longPressTimeoutMillis + MAX_STEP_GAP_MS
                val passed = tapCount == REQUIRED_TAPS &&
                    now - lastStepAtMs <= maxGap
                tapCount = 0
                lastStepAtMs = 0L
                if (passed) currentOnTriggered()
            },
            onTap = { _: Offset ->
                val now = SystemClock.uptimeMillis()
                // Restart counting when the gap since the previous tap
                // exceeds the tolerance window.
                val gap = now - lastStepAtMs
                tapCount = if (gap <= MAX_STEP_GAP_MS) tapCount + 1 else 1
                lastStepAtMs = now
            },
        )
    }
}
