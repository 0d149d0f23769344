package com.miratra.mdm.routes.ui

// Maps a list index to the content type of the item at that position.
class ItemContentTypeLookup(private val contentType: (Any?) -> Any?, private val items: List<Any?>) : Function1<Int, Any?> {
    /**
     * contentType may return null; an index outside items throws.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
