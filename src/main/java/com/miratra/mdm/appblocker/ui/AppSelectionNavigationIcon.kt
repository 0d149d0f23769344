/*
 * Wraps the icon that NavigateBackIcon builds for onNavigateBack as a composable with explicit
 * composer and changed parameters, so it can be passed where a Function2 of that shape is
 * expected.
 */
package com.miratra.mdm.appblocker.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.ComposableLambda

internal class AppSelectionNavigationIcon(
    private val onNavigateBack: () -> Unit,
) : Function2<Composer, Int, Unit> {
    /**
     * NavigateBackIcon returns a callable, which is invoked immediately.
     */
    private val content: @Composable () -> Unit = {
        NavigateBackIcon(onNavigateBack)()
    }

    override fun invoke(composer: Composer, changed: Int) {
        (content as ComposableLambda).invoke(composer, changed)
    }
}
