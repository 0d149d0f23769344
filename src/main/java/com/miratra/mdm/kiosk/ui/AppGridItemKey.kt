/*
 * Maps a grid index to a key by applying the key function to items[index].
 */
package com.miratra.mdm.kiosk.ui

class AppGridItemKey(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(items[index])
}
