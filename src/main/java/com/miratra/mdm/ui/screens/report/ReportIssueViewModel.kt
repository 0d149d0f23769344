package com.miratra.mdm.ui.screens.report

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.miratra.mdm.ministore.play.DeviceGoogleAccounts
import com.miratra.mdm.ministore.play.PlayAccountSession
import com.miratra.mdm.report.ReportApiClient
import com.miratra.mdm.report.ReportForm
import com.miratra.mdm.report.ReportHistoryStore
import com.miratra.mdm.report.ReportResult
import com.miratra.mdm.report.ReportType
import com.miratra.mdm.utils.log.Log
import com.miratra.mdm.utils.log.LogReportBuilder
import dagger.hilt.android.lifecycle.HiltViewModel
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
class ReportIssueViewModel @Inject constructor(
    private val reportBuilder: LogReportBuilder,
    private val apiClient: ReportApiClient,
    private val deviceAccounts: DeviceGoogleAccounts,
    private val playSession: PlayAccountSession,
    private val history: ReportHistoryStore,
) : ViewModel() {

    private val _uiState = MutableStateFlow(ReportIssueUiState())
    val uiState: StateFlow<ReportIssueUiState> = _uiState.asStateFlow()

    private var requestId = UUID.randomUUID().toString()

    // Set once the local history read has run; the server lookup waits for it.
    private var localHistoryResolved = false
    private var serverLookup: Job? = null

    // True once the user has touched the continuation switch this session, so a late async
    // result (server lookup, history read) must not stomp their choice.
    private var userChoseContinuation = false

    init {
        val device = reportBuilder.deviceInfo()
        _uiState.update {
            it.copy(
                device = device,
                deviceModel = device.deviceLabel,
                androidVersion = device.androidRelease,
            )
        }

        // The previous report on this device is read off-main; the email lookup only
        // runs when there is none.
        viewModelScope.launch {
            val previous = withContext(Dispatchers.IO) { history.previousIssueNumber() }
            // The flag is set before the state update, so later email changes can start a lookup.
            localHistoryResolved = true
            if (previous != null) {
                _uiState.update {
                    it.copy(
                        previousIssueNumber = previous,
                        continuePrevious = if (userChoseContinuation) it.continuePrevious else true,
                    )
                }
            } else {
                scheduleServerLookup(immediate = true)
            }
        }

        // Pre-fill the reply-to email from the device's primary account, falling back
        // to the signed-in Play account.
        viewModelScope.launch {
            val account = withContext(Dispatchers.IO) {
                // Exceptions from either source count as no account. If both give nothing, the
                // coroutine ends without a lookup.
                runCatching { deviceAccounts.primaryAccount() }.getOrNull()
                    ?: runCatching { playSession.signedInEmail() }.getOrNull()
            } ?: return@launch
            _uiState.update { state ->
                if (state.email.isBlank()) {
                    state.copy(email = account, emailFilledFromAccount = true)
                } else {
                    state
                }
            }
            // The continuation lookup was queued before this email arrived.
            scheduleServerLookup(immediate = true)
        }

        // The log digest is computed in the background so the composer can show
        // which log it attaches.
        viewModelScope.launch {
            // A failed build still clears the pending flag, leaving the digest null.
            val digest = runCatching { reportBuilder.build().digest }.getOrNull()
            _uiState.update { it.copy(digestPreview = digest, isPreparing = false) }
        }
    }

    fun setType(type: ReportType) = edit { it.copy(type = type) }

    fun setContinuePrevious(value: Boolean) {
        // This is set before the edit, so any lookup or history result still pending keeps the
        // user's value.
        userChoseContinuation = true
        edit { it.copy(continuePrevious = value) }
    }

    /**
     * Over-long input is cut silently, not rejected. Limits are 140 title, 4200 details, 80 name,
     * 200 email, 60 model and 20 version characters.
     */
    fun setTitle(value: String) = edit { it.copy(title = value.take(140)) }

    fun setDetails(value: String) = edit { it.copy(details = value.take(4200)) }

    fun setReporterName(value: String) =
        _uiState.update { it.copy(reporterName = value.take(80)) }

    fun setEmail(value: String) {
        _uiState.update {
            it.copy(email = value.take(200), emailFilledFromAccount = false)
        }
        scheduleServerLookup(immediate = false)
    }

    fun setDeviceModel(value: String) =
        _uiState.update { it.copy(deviceModel = value.take(60)) }

    fun setAndroidVersion(value: String) =
        _uiState.update { it.copy(androidVersion = value.take(20)) }

    fun setAcceptedPublic(value: Boolean) = _uiState.update { it.copy(acceptedPublic = value) }

    fun dismissResult() = _uiState.update { it.copy(result = null) }

    fun send() {
        // The form is built from this snapshot. Edits made while sending do not change what is
        // sent.
        val state = _uiState.value
        // Nothing happens when sending is not allowed. Only validation errors reveal the error
        // display.
        if (!state.canSend) return
        if (state.titleError || state.detailsError || state.emailError) {
            _uiState.update { it.copy(showErrors = true) }
            return
        }
        val device = state.device ?: return

        // The previous result is cleared, so a stale outcome is not shown while this send runs.
        _uiState.update { it.copy(isSending = true, result = null) }

        viewModelScope.launch {
            // A single line in the app's own log; only the report type goes in.
            Log.i(TAG, "Sending a ${state.type.wireValue} report")

            val logs = runCatching { reportBuilder.build() }.getOrElse { error ->
                Log.w(TAG, "Log report could not be built: ${error.message}")
                _uiState.update { it.copy(isSending = false) }
                return@launch
            }
            val form = ReportForm(
                requestId = requestId,
                type = state.type,
                title = publicTitle(state),
                details = state.details,
                reporterName = state.reporterName,
                email = state.email,
                deviceModel = state.deviceModel,
                androidVersion = state.androidVersion,
                // Only meaningful when contact details were given.
                continuePrevious = state.continuesOnServer && state.email.isNotBlank(),
            )

            val result = apiClient.send(form, device, logs, history.relayUrl())
            when (result) {
                is ReportResult.Created -> {
                    Log.i(
                        TAG,
                        "Report opened as #${result.issueNumber}, " +
                            "continues=${state.continuesIssue ?: if (state.continuesOnServer) "server" else "none"}, " +
                            "logs stored=${result.logsStored}",
                    )
                    history.remember(result.issueNumber)
                }
                is ReportResult.Failed -> Log.w(TAG, "Report was not opened: ${result.message}")
            }

            _uiState.update { it.copy(isSending = false, result = result) }
        }
    }

    /**
     * Asks the server whether this email reported before, once the local history read
     * has found no previous report on this device.
     */
    private fun scheduleServerLookup(immediate: Boolean) {
        // Calls made before the history read finishes are dropped. The history coroutine calls
        // again when it finds no previous report, so an early email is not lost.
        if (!localHistoryResolved || _uiState.value.previousIssueNumber != null) return
        serverLookup?.cancel()
        // A stale server answer is reset until the new lookup replies.
        _uiState.update { it.copy(hasServerPrevious = false) }
        val email = _uiState.value.email.trim()
        if (email.isEmpty()) {
            // Wait for an email; a later fill or keystroke runs the lookup again.
            return
        }
        if (_uiState.value.emailError) {
            // A malformed address is not looked up.
            return
        }
        serverLookup = viewModelScope.launch {
            // Each keystroke cancels the pending job. The request only goes out after an 800 ms
            // pause in typing.
            if (!immediate) delay(LOOKUP_DEBOUNCE_MS)
            val continues = apiClient.hasPreviousReport(email, requestId, history.relayUrl())
            _uiState.update {
                // Ignore the answer if the email changed while the request was in flight.
                if (it.email.trim() != email || it.previousIssueNumber != null) {
                    it
                } else {
                    it.copy(
                        hasServerPrevious = continues,
                        continuePrevious = if (userChoseContinuation) it.continuePrevious else continues,
                    )
                }
            }
        }
    }

    /**
     * Only type, continuation, title and details go through here. Name, email and device fields
     * update the state directly and keep the current request id. A resend without edits reuses the
     * same id.
     */
    private fun edit(change: (ReportIssueUiState) -> ReportIssueUiState) {
        // Every edit makes a new report, so it gets a new request id.
        requestId = UUID.randomUUID().toString()
        _uiState.update(change)
    }

    /** Prefixes the title with the continued issue number, when there is one. */
    private fun publicTitle(state: ReportIssueUiState): String {
        val title = state.title.trim()
        val previous = state.continuesIssue ?: return title
        // The 120-character cap applies only to prefixed titles, and it counts the prefix and
        // number too, so a 140-character title continuing an issue loses its tail. Unprefixed
        // titles keep up to 140.
        return "$CONTINUATION_PREFIX$previous: $title".take(120)
    }

    private companion object {
        const val TAG = "ReportIssue"

        const val LOOKUP_DEBOUNCE_MS = 800L

        const val CONTINUATION_PREFIX = "המשך לדיווח #"
    }
}
