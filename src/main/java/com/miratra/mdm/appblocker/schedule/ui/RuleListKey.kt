/*
 * Adapts a per-schedule key function to index lookups, so each key comes from the schedule at
 * items[index].
 */
package com.miratra.mdm.appblocker.schedule.ui

import com.miratra.mdm.appblocker.schedule.AppSchedule

internal class RuleListKey(
    private val key: (AppSchedule) -> Any,
    private val items: List<AppSchedule>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        return key(items[index])
    }
}
