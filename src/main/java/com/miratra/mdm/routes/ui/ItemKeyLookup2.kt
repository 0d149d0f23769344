package com.miratra.mdm.routes.ui

// Maps a list index to the key of the item at that position.
class ItemKeyLookup2(private val key: (Any?) -> Any, private val items: List<Any?>) : Function1<Int, Any> {
    /**
     * An index outside items throws; key must never return null.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
