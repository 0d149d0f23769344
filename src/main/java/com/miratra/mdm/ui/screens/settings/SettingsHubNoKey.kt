/*
 * Default per-item function that returns null for every item, whatever the input.
 */
package com.miratra.mdm.ui.screens.settings

internal object SettingsHubNoKey : (Any?) -> Any? { override fun invoke(item: Any?): Any? = null }
