/*
 * Groups a payload string with its schema version, algorithm, key ID and signature fields.
 */
package com.miratra.mdm.data.model

data class SettingsPresetEnvelope(
    val schemaVersion: Int = 0,
    val algorithm: String = "",
    val keyId: String = "",
    val payload: String = "",
    val signature: String = "",
)
