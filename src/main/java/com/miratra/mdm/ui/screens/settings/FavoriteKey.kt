package com.miratra.mdm.ui.screens.settings

/**
 * Stable identifier helpers for favorite-able Settings elements. System settings
 * and protections use distinct prefixes so the namespaces can never collide.
 */
object FavoriteKey {
    private const val SETTING_PREFIX = "setting:"
    private const val PROTECTION_PREFIX = "protection:"

    /**
     * For example, setting("wifi") gives "setting:wifi" and protection("wifi") gives
     * "protection:wifi".
     */
    fun setting(id: String) = SETTING_PREFIX + id
    fun protection(id: String) = PROTECTION_PREFIX + id
}
