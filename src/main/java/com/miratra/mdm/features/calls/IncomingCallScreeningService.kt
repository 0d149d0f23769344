/*
 * Screens calls through Telecom and rejects incoming calls silently, still logging them, whenever
 * IncomingCallBlockState reports blocking.
 */
package com.miratra.mdm.features.calls

import android.os.Build
import android.telecom.Call
import android.telecom.CallScreeningService

class IncomingCallScreeningService : CallScreeningService() {

    override fun onScreenCall(callDetails: Call.Details) {
        // Call direction is available only from API 29, so on older releases every screened call
        // is treated as incoming.
        val isIncoming = Build.VERSION.SDK_INT < 29 ||
            callDetails.callDirection == Call.Details.DIRECTION_INCOMING
        val block = isIncoming && runCatching { IncomingCallBlockState.isBlocking(this) }.getOrDefault(false)

        respondToCall(
            callDetails,
            CallResponse.Builder()
                .setDisallowCall(block)
                .setRejectCall(block)
                .setSkipCallLog(false)
                .setSkipNotification(block)
                .build()
        )
    }
}
