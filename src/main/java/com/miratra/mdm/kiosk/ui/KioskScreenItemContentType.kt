/*
 * Turns an item-based content-type lambda into an index lookup over items.
 */
package com.miratra.mdm.kiosk.ui

internal class KioskScreenItemContentType(
    val contentType: (container: Any) -> Any?,
    val items: List<Any>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
