/*
 * Maps a list index to the key that key computes for the item at that position.
 */
package com.miratra.mdm.ui.screens.logs

class ItemKeyAt(private val key: Function1<Any?, Any>, private val items: List<Any?>) : Function1<Int, Any> {
    override fun invoke(index: Int): Any {
        return this.key.invoke(items.get(index))
    }
}
