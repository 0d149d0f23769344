/*
 * Orders AppInfo entries by app name, ignoring case; any other element type throws
 * ClassCastException.
 */
package com.miratra.mdm.appblocker

private class InstalledAppsComparator<T> : Comparator<T> {
            override fun compare(o1: T, o2: T): Int = compareValues(
                (o1 as AppInfo).appName.lowercase(),
                (o2 as AppInfo).appName.lowercase()
            )
        }
