package com.miratra.mdm.ministore.play

import android.content.Context
import com.miratra.mdm.utils.log.Log
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton

/** Records the Play session's events (sign-in, refresh, sign-out, refused calls) in the app's log. */
@Singleton
class PlaySessionAudit @Inject constructor(
    @ApplicationContext private val context: Context,
) {
    /** [event] never carries a token. */
    fun record(event: String) {
        Log.i(TAG, event)
    }

    private companion object {
        const val TAG = "PlaySession"
    }
}
