package com.miratra.mdm.ministore.data

/**
 * A version of a package that a source offers: the signed catalog ([SOURCE_CATALOG], which lists
 * its files) or Google Play ([SOURCE_PLAY], whose files are resolved when the update is prepared).
 */
data class UpdateCandidate(
    val packageName: String,
    val displayName: String,
    val versionCode: Long,
    val versionName: String?,
    val source: String,
    val artifacts: List<UpdateArtifact> = emptyList(),
) {
    companion object {
        const val SOURCE_CATALOG = "catalog"
        const val SOURCE_PLAY = "play"
    }
}
