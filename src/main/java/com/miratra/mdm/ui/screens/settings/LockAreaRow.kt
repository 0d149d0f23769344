package com.miratra.mdm.ui.screens.settings

import androidx.annotation.StringRes
import androidx.compose.ui.graphics.vector.ImageVector
import com.miratra.mdm.data.repository.LockExemption

/** One Settings area that can be excluded from the Hide-Settings lock. */
internal data class LockAreaRow(
    val exemption: LockExemption,
    @param:StringRes val labelRes: Int,
    val icon: ImageVector,
)
