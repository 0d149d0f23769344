/*
 * Maps a grid index to an item key by calling the key function on items[index].
 */
package com.miratra.mdm.kiosk.ui

class GridItemKey(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(items[index])
}
