/*
 * Looks up the category at an index and returns its content type.
 */
package com.miratra.mdm.ministore.ui

internal class CategoryTypeAdapter(
    private val contentType: (MiniStoreCategory) -> Any?,
    private val items: List<MiniStoreCategory>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
