package com.miratra.mdm.security

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.ProcessLifecycleOwner
import com.miratra.mdm.firewall.data.FirewallCaptureSessionStore
import com.miratra.mdm.ministore.domain.MiniStoreAccessGate
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow

/**
 * Revokes the management session when the app goes to the background, except while a capture
 * session is active or an expected system handoff (such as a picker) is in progress.
 */
@Singleton
class ManagementSessionGuard @Inject constructor(
    private val accessGate: MiniStoreAccessGate,
    private val captureSessionStore: FirewallCaptureSessionStore,
) {
    // Replay=1 so a late collector still sees the close event instead of missing it entirely.
    private val _sessionClosed = MutableSharedFlow<Unit>(replay = 1, onBufferOverflow = BufferOverflow.DROP_OLDEST)
    val sessionClosed: SharedFlow<Unit> = _sessionClosed.asSharedFlow()

    /** Expected handoff in progress. The guard skips the next revoke. */
    private var systemHandoffPending = false
    private var installed = false

    /** Call right before launching a system screen so the flag is set when the app is backgrounded. */
    fun expectSystemHandoff() {
        // Consumed by the next background event, or cleared on the next return to the foreground.
        systemHandoffPending = true
    }

    fun endSystemHandoff() {
        systemHandoffPending = false
    }

    /** Starts watching the process lifecycle; only the first call has an effect. */
    fun install() {
        if (installed) return
        installed = true
        // ProcessLifecycleOwner reports the whole app, so ON_STOP means no activity is visible,
        // not one screen closing.
        ProcessLifecycleOwner.get().lifecycle.addObserver(
            LifecycleEventObserver { _, event ->
                when (event) {
                    Lifecycle.Event.ON_STOP -> onAppBackgrounded()
                    // Back in the foreground: the handoff latch is closed again.
                    Lifecycle.Event.ON_START -> systemHandoffPending = false
                    else -> Unit
                }
            },
        )
    }

    private fun onAppBackgrounded() {
        // A running capture session keeps the session open.
        if (captureSessionStore.active() != null) return
        // Checked after the capture test, so while capturing, a pending handoff flag is left for
        // ON_START to clear.
        if (systemHandoffPending) {
            systemHandoffPending = false
            return
        }
        accessGate.revoke()
        // With replay 1 and DROP_OLDEST, tryEmit never fails; an unread event is replaced.
        _sessionClosed.tryEmit(Unit)
    }
}
