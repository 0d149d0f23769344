/*
 * Holds one downloadable update file with its role, name, URL, size and SHA-256 digest.
 */
package com.miratra.mdm.ministore.data

data class UpdateArtifact(
    val role: UpdateArtifactRole,
    val name: String,
    val url: String,
    val size: Long,
    val sha256: String,
)
