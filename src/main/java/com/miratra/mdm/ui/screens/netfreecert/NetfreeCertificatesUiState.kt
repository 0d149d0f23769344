package com.miratra.mdm.ui.screens.netfreecert

/**
 * Plain-data UI state for [NetfreeCertificatesScreen].
 */
data class NetfreeCertificatesUiState(
    val rows: List<NetfreeCertificateRow> = emptyList(),
    /** Whether the app is Device Owner. */
    val isDeviceOwner: Boolean = true,
    val isBusy: Boolean = false,
    val log: List<String> = emptyList(),
) {
    /**
     * How many certificates can actually be installed on this device. Unsupported rows don't
     * count.
     */
    val total: Int get() = rows.count { it.stage != CertificateStage.UNSUPPORTED }
    /**
     * Example: with three rows, one UNSUPPORTED and one INSTALLED, total is 2 and progress is 0.5.
     */
    val installedCount: Int get() = rows.count { it.stage == CertificateStage.INSTALLED }
    val failedCount: Int get() = rows.count { it.stage == CertificateStage.FAILED }

    /**
     * Requires total > 0, so an empty or all-unsupported list never reads as fully installed.
     */
    val allInstalled: Boolean get() = total > 0 && installedCount == total
    val anyInstalled: Boolean get() = installedCount > 0

    /** Fraction of installable certificates that are installed. */
    val progress: Float get() = if (total == 0) 0f else installedCount.toFloat() / total
}
