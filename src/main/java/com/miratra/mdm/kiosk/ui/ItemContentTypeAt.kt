/*
 * Maps a list index to a content type by applying contentType to items[index].
 */
package com.miratra.mdm.kiosk.ui

public class ItemContentTypeAt(
    private val contentType: Function1<Any?, Any?>,
    private val items: List<*>,
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        return this.contentType.invoke(this.items.get(index))
    }
}
