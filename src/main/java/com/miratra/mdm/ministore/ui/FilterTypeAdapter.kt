/*
 * Looks up the filter at an index and returns its content type.
 */
package com.miratra.mdm.ministore.ui

internal class FilterTypeAdapter(
    private val contentType: (BlacklistFilter) -> Any?,
    private val items: List<BlacklistFilter>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
