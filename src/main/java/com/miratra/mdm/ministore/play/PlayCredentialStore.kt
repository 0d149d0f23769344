package com.miratra.mdm.ministore.play

import android.content.Context
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class PlayCredentialStore @Inject constructor(
    @ApplicationContext private val context: Context,
    private val audit: PlaySessionAudit,
) {
    // H-A
}
