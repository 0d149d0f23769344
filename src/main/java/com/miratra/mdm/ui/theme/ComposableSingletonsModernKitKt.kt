package com.miratra.mdm.ui.theme

import androidx.compose.runtime.Composable

/**
 * One shared empty slot lambda, reused instead of created per call.
 */
object ComposableSingletonsModernKitKt {
    /** Content slot that draws nothing. */
    val emptyContent: @Composable () -> Unit = {}
}
