/*
 * State for the provisioning screen, built around the multimedia wizard: its stage, scan result,
 * error and pairing code, plus account and QR handoff details. The derived properties read only
 * the stage and the pairing code.
 */
package com.miratra.mdm.ui.screens.provisioning

internal data class ProvisioningUiState(
    val multimediaStage: MultimediaWizardStage = MultimediaWizardStage.CLOSED,
    val multimediaResult: MultimediaScanResult? = null,
    val multimediaError: MultimediaWizardError? = null,
    val multimediaErrorCode: String? = null,
    val debuggingClosedAfterActivation: Boolean = true,
    val pairingCode: String = "",
    val remainingDisabledAccountPackages: List<String> = emptyList(),
    val blockingAccountTypes: List<String> = emptyList(),
    val accountGateRecoveryPending: Boolean = false,
    val pairingServiceDetected: Boolean = false,
    val qrHandoff: QrHandoffState? = null,
    val selfUninstallOffered: Boolean = false
) {
    /**
     * Visible at every stage except CLOSED, including SUCCESS and ERROR.
     */
    val multimediaWizardVisible: Boolean get() = multimediaStage != MultimediaWizardStage.CLOSED
    /**
     * Only the scanning, pairing, activating, authorization and account restoring stages give
     * true.
     */
    val multimediaOperationInProgress: Boolean get() =
        multimediaStage == MultimediaWizardStage.SCANNING ||
            multimediaStage == MultimediaWizardStage.PAIRING ||
            multimediaStage == MultimediaWizardStage.ACTIVATING ||
            multimediaStage == MultimediaWizardStage.AWAITING_AUTHORIZATION ||
            multimediaStage == MultimediaWizardStage.RESTORING_ACCOUNTS
    /**
     * Checks length only, not content: "12345" and "1234567" both give false.
     */
    val pairingCodeComplete: Boolean get() = pairingCode.length == PAIRING_CODE_LENGTH

    companion object { const val PAIRING_CODE_LENGTH = 6 }
}
