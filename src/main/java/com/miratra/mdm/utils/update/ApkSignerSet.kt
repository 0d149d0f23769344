package com.miratra.mdm.utils.update

/**
 * Signers read from one package's PackageInfo, as SHA-256 digests of the certificates.
 */
internal data class ApkSignerSet(
    val current: Set<String>,
    val history: Set<String>,
    val multipleSigners: Boolean,
    /**
     * True when this set came from SigningInfo (API 28+), which is the only read that
     * reports rotation history.
     *
     * False when it came from the legacy `signatures` field. In that case no line can
     * be drawn between current and past signers, so the rotation allowance is
     * withheld rather than applied.
     */
    val rotationHistoryKnown: Boolean,
    /**
     * True when this set came from the legacy `signatures` field.
     */
    val readThroughLegacyField: Boolean
)
