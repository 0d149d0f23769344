/*
 * Records which locate strategy found the screen, listed in the order they are tried.
 */
package com.miratra.mdm.provisioning

enum class SettingsScreenSource {
    PUBLIC_ACTION,
    KNOWN_COMPONENT,
    DISCOVERED_COMPONENT,
}
