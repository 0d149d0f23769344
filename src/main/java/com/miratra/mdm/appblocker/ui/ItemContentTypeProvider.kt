/*
 * Turns a lazy-list index into a content type by applying contentType to the app at that index. An
 * out-of-range index throws.
 */
package com.miratra.mdm.appblocker.ui

import com.miratra.mdm.appblocker.AppInfo

internal class ItemContentTypeProvider(
    private val contentType: (AppInfo) -> Any?,
    private val items: List<AppInfo>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
