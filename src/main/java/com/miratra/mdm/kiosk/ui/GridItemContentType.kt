/*
 * Maps a grid index to a content type by applying the given function to items[index].
 */
package com.miratra.mdm.kiosk.ui

class GridItemContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
