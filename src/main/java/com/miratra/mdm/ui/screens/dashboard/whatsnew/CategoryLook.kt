package com.miratra.mdm.ui.screens.dashboard.whatsnew

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector

/**
 * Private top-level class, so only code in this file can use it.
 */
private data class CategoryLook(
    val icon: ImageVector,
    val accent: Color
)
