package com.miratra.mdm.appblocker.ui

// Maps a list index to the content type of the item at that index.
class ItemContentTypeLookup<T>(
    private val contentType: (T) -> Any?,
    private val items: List<T>
) : (Int) -> Any? {
    /**
     * Same index rule as the key lookup; the type may be null.
     */
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
