/*
 * Describes one pending install task as a sealed set of four cases that all share a package name
 * and display name, so a when over UpdateJob must handle every case.
 */
package com.miratra.mdm.ministore.install

import com.miratra.mdm.ministore.data.UpdateCandidate
import com.miratra.mdm.utils.update.UpdateInfo

sealed interface UpdateJob {
    val packageName: String
    val displayName: String

    data class FreshInstall(
        override val packageName: String,
        override val displayName: String,
        val candidate: UpdateCandidate
    ) : UpdateJob

    /**
     * Unlike the other three cases, this one carries an UpdateInfo rather than an UpdateCandidate.
     */
    data class SelfUpdate(
        override val packageName: String,
        override val displayName: String,
        val info: UpdateInfo
    ) : UpdateJob

    data class Reinstall(
        override val packageName: String,
        override val displayName: String,
        val candidate: UpdateCandidate
    ) : UpdateJob

    data class Managed(
        override val packageName: String,
        override val displayName: String,
        val candidate: UpdateCandidate
    ) : UpdateJob
}
