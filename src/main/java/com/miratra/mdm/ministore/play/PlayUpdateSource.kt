package com.miratra.mdm.ministore.play

import android.content.Context
import com.miratra.mdm.ministore.data.IncompatibleUpdateMemory
import com.miratra.mdm.ministore.data.PlaySourceState
import com.miratra.mdm.ministore.data.UpdateArtifact
import com.miratra.mdm.ministore.data.UpdateCandidate
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton

/** Asks Google Play, through the signed-in session, for the current version of packages and their files. */
@Singleton
class PlayUpdateSource @Inject constructor(
    @ApplicationContext private val context: Context,
    private val httpClient: GPlayHttpClient,
    private val session: PlayAccountSession,
    private val audit: PlaySessionAudit,
    private val incompatibleUpdateMemory: IncompatibleUpdateMemory,
) {
    /** The state of the check and Play's current version of each package it serves. */
    data class Offers(val state: PlaySourceState, val candidates: Map<String, UpdateCandidate>)

    suspend fun offers(packageNames: Collection<String>): Offers = TODO("store issue: H-A")

    /** The files of [candidate]'s version, with their sizes and sha256, to download now. */
    suspend fun delivery(candidate: UpdateCandidate): List<UpdateArtifact> = TODO("store issue: H-A")
}
