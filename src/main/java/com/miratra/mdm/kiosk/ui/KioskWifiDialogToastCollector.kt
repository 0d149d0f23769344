/*
 * Collects string resource ids from a flow and shows each one as a short toast in the given
 * context.
 */
package com.miratra.mdm.kiosk.ui

import android.content.Context
import android.widget.Toast

import kotlinx.coroutines.flow.FlowCollector

private class KioskWifiDialogToastCollector(
    private val context: Context,
) : FlowCollector<Int> {
    override suspend fun emit(value: Int) {
        Toast.makeText(context, context.getString(value), Toast.LENGTH_SHORT).show()
    }
}
