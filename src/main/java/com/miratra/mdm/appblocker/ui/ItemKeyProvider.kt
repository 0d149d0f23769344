/*
 * Turns a lazy-list index into an item key by applying key to the app at that position in items.
 */
package com.miratra.mdm.appblocker.ui

import com.miratra.mdm.appblocker.AppInfo

internal class ItemKeyProvider(
    private val key: (AppInfo) -> Any,
    private val items: List<AppInfo>
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        return key(items[index])
    }
}
