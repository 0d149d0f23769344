/*
 * Names the catalogue's two tabs, protections and updates.
 */
package com.miratra.mdm.ui.screens.dashboard.whatsnew

enum class CatalogTab {
    PROTECTIONS,
    UPDATES
}
