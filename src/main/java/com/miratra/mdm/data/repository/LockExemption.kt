package com.miratra.mdm.data.repository

/**
 * Changement de configuration autorisé sur le terminal verrouillé.
 *
 * [preferenceKey] : clé de préférence de l'autorisation.
 * [openByDefault] : `true` = autorisé par défaut. KIOSK et STORE sont ouverts par défaut ;
 * la mise à jour manuelle, la gestion d'app et les planifs sont fermées par défaut.
 */
enum class LockExemption(val preferenceKey: String, val openByDefault: Boolean) {
    /**
     * Declaration order sets each ordinal. Changing a key string makes it read a different stored
     * preference than before.
     */
    MANUAL_UPDATE("allow_manual_update_when_locked", openByDefault = false),
    APP_MANAGEMENT("allow_app_management_when_locked", openByDefault = false),
    SCHEDULES("allow_schedules_when_locked", openByDefault = false),
    STORE("allow_store_when_locked", openByDefault = true),
    KIOSK("allow_kiosk_when_locked", openByDefault = true),
}
