/*
 * Looks up the category at an index and returns its key.
 */
package com.miratra.mdm.ministore.ui

internal class CategoryKeyAdapter(
    private val key: (MiniStoreCategory) -> Any,
    private val items: List<MiniStoreCategory>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
