/*
 * Sends the current time, formatted by the supplied SimpleDateFormat, into a producer scope on
 * every broadcast it receives.
 */
package com.miratra.mdm.kiosk.utils

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import java.text.SimpleDateFormat
import java.util.Date

import kotlinx.coroutines.channels.ProducerScope

// Custom BroadcastReceiver to publish time updates
class TimeFlowReceiver(
    private val callbackFlow: ProducerScope<String>,
    private val dateFormat: SimpleDateFormat
) : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        // trySend does not suspend, so a full or closed channel drops this value; the intent's
        // contents are ignored.
        callbackFlow.trySend(dateFormat.format(Date()))
    }
}
