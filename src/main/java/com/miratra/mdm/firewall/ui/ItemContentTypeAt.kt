/*
 * Applies the contentType function to the item at a list index. An out-of-range index throws.
 */
package com.miratra.mdm.firewall.ui


class ItemContentTypeAt(
    private val contentType: Function1<Any?, Any?>,
    private val items: List<Any?>,
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
