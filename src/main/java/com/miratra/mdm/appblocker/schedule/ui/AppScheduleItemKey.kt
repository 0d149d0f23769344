package com.miratra.mdm.appblocker.schedule.ui

// Maps a lazy list index to the key of the app at that position.
internal class AppScheduleItemKey(private val key: (SchedulableApp) -> Any, private val items: List<SchedulableApp>) :
    (Int) -> Any {
    /**
     * Index must lie within items, and the keys must be unique across the list.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
