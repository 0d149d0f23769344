/*
 * Sorts AppInfo items by app name, ignoring case; casting means any other element type throws
 * ClassCastException.
 */
package com.miratra.mdm.appblocker

private class DerivedListComparator<T> : Comparator<T> {
        override fun compare(o1: T, o2: T): Int {
            val a1 = o1 as AppInfo
            val a2 = o2 as AppInfo
            return compareValues(a1.appName.lowercase(), a2.appName.lowercase())
        }
    }
