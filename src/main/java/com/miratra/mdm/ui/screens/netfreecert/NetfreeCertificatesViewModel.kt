/*
 * Shows and changes the install state of a fixed set of CA certificates provided by
 * NetfreeCertificateManager, and keeps a progress log for the screen. Every change goes through
 * the single _uiState flow, which holds the rows, the busy flag, the device-owner flag and the
 * log. refresh builds rows from what the device reports, while install and remove walk
 * manager.certificates in order, updating one row at a time through setStage and adding log lines
 * through append. The isBusy flag keeps install and remove from running at the same time.
 */
package com.miratra.mdm.ui.screens.netfreecert

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.miratra.mdm.R
import com.miratra.mdm.security.NetfreeCertificateManager
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Installs and removes the bundled NetFree CA certificates. Installing requires the app to be
 * the device owner.
 */
@HiltViewModel
class NetfreeCertificatesViewModel @Inject constructor(
    @ApplicationContext private val context: Context,
    private val manager: NetfreeCertificateManager,
) : ViewModel() {

    /**
     * Updated only through update or the helpers below, so each change copies the previous state
     * rather than mutating it.
     */
    private val _uiState = MutableStateFlow(NetfreeCertificatesUiState())
    val uiState: StateFlow<NetfreeCertificatesUiState> = _uiState.asStateFlow()

    /**
     * Runs once when the ViewModel is created, so rows and the owner flag are filled before any
     * action; rows stay empty until this finishes.
     */
    init {
        refresh()
    }

    /** Re-reads the install state of every bundled certificate. */
    fun refresh() {
        viewModelScope.launch {
            // Read on the calling dispatcher; only the per-certificate reads and checks are moved
            // to IO.
            val isOwner = manager.isDeviceOwner
            val rows = withContext(Dispatchers.IO) {
                manager.certificates.map { cert ->
                    val der = manager.readDer(cert)
                    // A certificate whose DER bytes cannot be read is UNSUPPORTED and is never
                    // checked or installed.
                    val stage = when {
                        der == null -> CertificateStage.UNSUPPORTED
                        manager.isInstalled(der) -> CertificateStage.INSTALLED
                        else -> CertificateStage.PENDING
                    }
                    NetfreeCertificateRow(cert.id, cert.label, stage = stage)
                }
            }
            // Rows are rebuilt from the device each time, so FAILED and WORKING stages from an
            // earlier run are replaced by what the device reports.
            // A run in progress keeps its rows and busy flag; rows are only filled in if none exist yet.
            _uiState.update {
                it.copy(rows = if (it.isBusy) it.rows.ifEmpty { rows } else rows, isDeviceOwner = isOwner)
            }
        }
    }

    /** Installs every certificate that is not installed yet, one after the other. */
    fun install() {
        // This guard reads the current value only; the busy flag itself is set inside the
        // coroutine.
        if (_uiState.value.isBusy) return
        viewModelScope.launch {
            // Without device ownership the log is replaced by a single message, and the busy flag
            // and rows are left unchanged.
            if (!manager.isDeviceOwner) {
                _uiState.update {
                    it.copy(log = listOf(string(R.string.netfree_cert_requires_owner)), isDeviceOwner = false)
                }
                return@launch
            }
            // The start message uses the total from the state before this update.
            _uiState.update {
                it.copy(
                    isBusy = true,
                    log = listOf(string(R.string.netfree_cert_log_start, it.total)),
                    // Reset failed rows back to "pending" before a retry.
                    rows = it.rows.map { row ->
                        if (row.stage == CertificateStage.FAILED) row.copy(stage = CertificateStage.PENDING) else row
                    },
                )
            }

            // Certificates are handled one at a time. Each one can end as UNSUPPORTED, INSTALLED
            // or FAILED, and WORKING is set only while its install call runs.
            for (cert in manager.certificates) {
                val der = withContext(Dispatchers.IO) { manager.readDer(cert) }
                if (der == null) {
                    setStage(cert.id, CertificateStage.UNSUPPORTED)
                    append(string(R.string.netfree_cert_log_unsupported, cert.label))
                    continue
                }
                val already = withContext(Dispatchers.IO) { manager.isInstalled(der) }
                if (already) {
                    setStage(cert.id, CertificateStage.INSTALLED)
                    append(string(R.string.netfree_cert_log_already, cert.label))
                    continue
                }

                setStage(cert.id, CertificateStage.WORKING)
                // Waits 220 ms with WORKING shown before the install call.
                delay(STEP_DELAY_MS)
                val ok = withContext(Dispatchers.IO) { manager.install(der) }
                if (ok) {
                    setStage(cert.id, CertificateStage.INSTALLED)
                    append(string(R.string.netfree_cert_log_installed, cert.label))
                } else {
                    setStage(cert.id, CertificateStage.FAILED)
                    append(string(R.string.netfree_cert_log_failed, cert.label))
                }
            }
            // installedCount and total are read from the state left by the loop's setStage calls,
            // after each row has reached its final stage.
            _uiState.update { it.copy(isBusy = false, log = it.log + string(R.string.netfree_cert_log_done, it.installedCount, it.total)) }
        }
    }

    /** Uninstalls every bundled certificate that is currently installed. */
    fun remove() {
        // Unlike install, there is no device-owner check here, and the log is cleared rather than
        // given a start line.
        if (_uiState.value.isBusy) return
        viewModelScope.launch {
            _uiState.update { it.copy(isBusy = true, log = emptyList()) }
            for (cert in manager.certificates) {
                // An unreadable certificate is skipped and its row keeps whatever stage it already
                // had.
                val der = withContext(Dispatchers.IO) { manager.readDer(cert) } ?: continue
                val installed = withContext(Dispatchers.IO) { manager.isInstalled(der) }
                if (!installed) continue
                setStage(cert.id, CertificateStage.WORKING)
                delay(STEP_DELAY_MS)
                val ok = withContext(Dispatchers.IO) { manager.uninstall(der) }
                if (ok) {
                    // A successful uninstall sets the row back to PENDING, which means not
                    // installed. A failed one returns it to INSTALLED.
                    setStage(cert.id, CertificateStage.PENDING)
                    append(string(R.string.netfree_cert_log_removed, cert.label))
                } else {
                    setStage(cert.id, CertificateStage.INSTALLED)
                    append(string(R.string.netfree_cert_log_remove_failed, cert.label))
                }
            }
            _uiState.update { it.copy(isBusy = false, log = it.log + string(R.string.netfree_cert_log_remove_done)) }
        }
    }

    /**
     * Rows are matched by id. An id with no row, for example before refresh has filled the rows,
     * leaves the state unchanged.
     */
    private fun setStage(id: String, stage: CertificateStage) {
        _uiState.update { state ->
            state.copy(rows = state.rows.map { if (it.id == id) it.copy(stage = stage) else it })
        }
    }

    private fun append(line: String) {
        _uiState.update { it.copy(log = it.log + line) }
    }

    /**
     * Formats a string resource with the application context, passing the arguments through to the
     * format placeholders.
     */
    private fun string(resId: Int, vararg args: Any): String = context.getString(resId, *args)

    private companion object {
        const val STEP_DELAY_MS = 220L
    }
}
