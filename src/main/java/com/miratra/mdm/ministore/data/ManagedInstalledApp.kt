package com.miratra.mdm.ministore.data

/** An installed app as the store shows it, with the newer version a source offers, if any. */
data class ManagedInstalledApp(
    val packageName: String,
    val displayName: String,
    val versionCode: Long,
    val versionName: String?,
    val isSystem: Boolean,
    val update: UpdateCandidate? = null,
    val signatureMismatch: Boolean = false,
)
