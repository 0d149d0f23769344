package com.miratra.mdm.appblocker.ui

import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer

/**
 * Navigation icon slot content; a click only calls onNavigateBack and keeps no state of its own.
 */
internal class AppSelectionNavigationIcon(
    private val onNavigateBack: () -> Unit,
) : Function2<Composer, Int, Unit> {
    private val content: @Composable () -> Unit = {
        IconButton(onNavigateBack, content = ComposableSingletons.AppSelectionScreenKt.lambda_2)
    }

    @Suppress("UNCHECKED_CAST")
    override fun invoke(composer: Composer, changed: Int) {
        (content as (Composer, Int) -> Unit)(composer, changed)
    }
}
