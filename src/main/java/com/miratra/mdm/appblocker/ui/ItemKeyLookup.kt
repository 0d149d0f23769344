package com.miratra.mdm.appblocker.ui

// Maps a list index to the key of the item at that index.
class ItemKeyLookup<T: Any>(
    private val key: (T) -> Any,
    private val items: List<T>
) : (Int) -> Any {
    /**
     * The index must lie within items; otherwise the list lookup throws IndexOutOfBoundsException.
     */
    override fun invoke(index: Int): Any {
        return key(items[index])
    }
}
