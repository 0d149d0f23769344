/*
 * Maps a list index to the content type that contentType returns for the item at that position.
 */
package com.miratra.mdm.ui.screens.logs

class ItemContentTypeAt(private val contentType: Function1<Any?, Any?>, private val items: List<Any?>) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        return this.contentType.invoke(items.get(index))
    }
}
