/*
 * Turns an index into a key by passing items[index] to key.
 */
package com.miratra.mdm.kiosk.ui

public class ItemKeyAt2(
    private val key: Function1<Any?, Any?>,
    private val items: List<*>,
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        return this.key.invoke(this.items.get(index))
    }
}
