/*
 * One listed certificate: its id, display label and current install stage.
 */
package com.miratra.mdm.ui.screens.netfreecert

data class NetfreeCertificateRow(
    val id: String,
    val label: String,
    val stage: CertificateStage,
)
