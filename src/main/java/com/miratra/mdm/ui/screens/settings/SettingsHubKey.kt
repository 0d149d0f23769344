/*
 * Turns a grid index into an item key by applying key to items[index].
 */
package com.miratra.mdm.ui.screens.settings

internal class SettingsHubKey(
    private val key: (Any?) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
