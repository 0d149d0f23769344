/*
 * Lists the events a runner can emit: a free-text message, a signature mismatch for a package, a
 * finish with a cancellation flag and an optional error, or idle.
 */
package com.miratra.mdm.ministore.install

sealed interface UpdateRunnerEvent {
    data class Message(val text: String) : UpdateRunnerEvent

    data class SignatureMismatch(
        val packageName: String,
        val displayName: String
    ) : UpdateRunnerEvent

    data class Finished(
        val packageName: String,
        val cancelled: Boolean,
        val error: String?
    ) : UpdateRunnerEvent

    data object Idle : UpdateRunnerEvent
}
