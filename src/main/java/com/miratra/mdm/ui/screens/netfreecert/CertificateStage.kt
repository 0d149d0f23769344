/*
 * Stages of one certificate; UNSUPPORTED rows are left out of progress totals.
 */
package com.miratra.mdm.ui.screens.netfreecert

/** Per-certificate progress stage. */
enum class CertificateStage {
    PENDING,
    WORKING,
    INSTALLED,
    FAILED,
    UNSUPPORTED,
}
