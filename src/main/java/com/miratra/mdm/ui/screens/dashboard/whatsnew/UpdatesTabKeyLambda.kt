/*
 * Builds an item key from an index and the release stored there.
 */
package com.miratra.mdm.ui.screens.dashboard.whatsnew

class UpdatesTabKeyLambda(
    private val key: (Int, Any) -> Any,
    private val items: List<ReleaseNote>
) : Function1<Int, Any> {
    override fun invoke(index: Int): Any = key.invoke(index, items[index])
}
