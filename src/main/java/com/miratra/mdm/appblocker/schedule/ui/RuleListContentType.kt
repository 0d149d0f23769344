/*
 * Adapts a per-schedule content-type function to index lookups by passing it the schedule at
 * items[index].
 */
package com.miratra.mdm.appblocker.schedule.ui

import com.miratra.mdm.appblocker.schedule.AppSchedule

internal class RuleListContentType(
    private val contentType: (AppSchedule) -> Any?,
    private val items: List<AppSchedule>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
