/*
 * Returns the key for the item at a list index by applying the supplied key function.
 */
package com.miratra.mdm.firewall.ui


class ItemKeyAt(
    private val key: Function1<Any?, Any>,
    private val items: List<Any?>,
) : Function1<Int, Any> {
    override fun invoke(index: Int): Any = key(items[index])
}
