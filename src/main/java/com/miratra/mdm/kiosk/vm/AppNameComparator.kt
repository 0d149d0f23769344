package com.miratra.mdm.kiosk.vm

import com.miratra.mdm.appblocker.AppInfo

import java.util.Comparator

import kotlin.comparisons.compareValues

class AppNameComparator : Comparator<AppInfo> {
    /**
     * Compares two [AppInfo] objects by their application name in a case-insensitive manner.
     *
     * This implementation ensures that applications are sorted alphabetically regardless
     * of whether their names are uppercase or lowercase.
     *
     * @param a The first [AppInfo] object to compare.
     * @param b The second [AppInfo] object to compare.
     * @return A negative integer, zero, or a positive integer as the first argument
     * is less than, equal to, or greater than the second.
     */
    override fun compare(a: AppInfo, b: AppInfo): Int {
        // lowercase() uses the invariant locale, and strings compare by character code, so
        // accented names sort after "z". Names differing only in case return 0.
        return compareValues(a.appName.lowercase(), b.appName.lowercase())
    }

}
