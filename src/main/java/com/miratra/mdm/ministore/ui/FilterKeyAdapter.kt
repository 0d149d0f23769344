/*
 * Looks up the filter at an index and returns its key.
 */
package com.miratra.mdm.ministore.ui

internal class FilterKeyAdapter(
    private val key: (BlacklistFilter) -> Any,
    private val items: List<BlacklistFilter>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
