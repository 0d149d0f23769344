/*
 * Maps a list index to its item's key through key(items[index]).
 */
package com.miratra.mdm.firewall.ui

class ItemKey2(
    val key: Function1<Any?, Any>,
    val items: List<Any?>,
) : Function1<Int, Any> {
    override fun invoke(index: Int): Any = key(items[index])
}
