package com.miratra.mdm.ui.screens.dashboard.whatsnew

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector

/** How a category's capabilities look in the catalogue (ProtectionsAndUpdatesDialog). */
internal data class CategoryLook(
    val icon: ImageVector,
    val accent: Color
)
