package com.miratra.mdm.ministore.play

import android.content.Context
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton

/** The Play sign-in: credentials from the dispenser for one account, kept in [PlayCredentialStore]. */
@Singleton
class PlayAccountSession @Inject constructor(
    @ApplicationContext private val context: Context,
    private val httpClient: GPlayHttpClient,
    private val credentialStore: PlayCredentialStore,
    private val audit: PlaySessionAudit,
) {
    /** False while no dispenser address is set (mini_store_play_not_configured). */
    fun isConfigured(): Boolean = TODO("store issue: H-A")

    fun signedInEmail(): String? = TODO("store issue: H-A")

    fun signOut(): Unit = TODO("store issue: H-A")
}
