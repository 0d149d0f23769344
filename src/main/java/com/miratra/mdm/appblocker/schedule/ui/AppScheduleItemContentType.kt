package com.miratra.mdm.appblocker.schedule.ui

// Maps a lazy list index to the content type of the app at that position.
internal class AppScheduleItemContentType(private val contentType: (SchedulableApp) -> Any?, private val items: List<SchedulableApp>) :
    (Int) -> Any? {
    /**
     * Index must lie within items, or the list lookup throws.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
