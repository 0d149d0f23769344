/*
 * Adapts contentType so the lazy list can query it by index.
 */
package com.miratra.mdm.firewall.ui

class ItemContentType7(
    val contentType: Function1<Any?, Any?>,
    val items: List<Any?>,
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
