/*
 * Holds composable lambdas that BrandTopBar uses: an empty default actions slot, and the
 * back-arrow icon whose localized content description comes from a string resource.
 */
package com.miratra.mdm.ui.theme

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.miratra.mdm.R

/**
 * As object vals, each lambda is created once and reused on every call.
 */
object ComposableSingletonsModernUiKt {
    /** Row content slot that draws nothing. */
    val emptyRowContent: @Composable RowScope.() -> Unit = {}

    /** Back-arrow navigation icon. */
    val backIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.AutoMirrored.Filled.ArrowBack,
            contentDescription = stringResource(R.string.action_back),
        )
    }
}
