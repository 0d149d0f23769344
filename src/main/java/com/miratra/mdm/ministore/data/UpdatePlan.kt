package com.miratra.mdm.ministore.data

/** What a prepared update installs: the package, its version and the source it came from. */
data class UpdatePlan(
    val packageName: String,
    val versionCode: Long,
    val source: String,
)
