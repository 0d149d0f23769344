package com.miratra.mdm.appblocker.ui

import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

/**
 * Navigation icon slot content; a click only calls onNavigateBack and keeps no state of its own.
 */
internal class AppSelectionNavigationIcon(
    private val onNavigateBack: () -> Unit,
) : Function2<Composer, Int, Unit> {
    override fun invoke(composer: Composer, changed: Int) {
        // When the caller's flags show nothing changed and the composer allows skipping, the whole
        // body is skipped.
        if (((changed and 11) == 2) && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            // Trace start and end sit under the same check, so both run or neither does.
            if (isTraceInProgress()) {
                traceEventStart(
                    1814758803,
                    changed,
                    -1,
                    "com.miratra.mdm.appblocker.ui.AppSelectionScreen.<anonymous>.<anonymous> (AppSelectionScreen.kt:49)"
                )
            }
            IconButton(
                onNavigateBack,
                null,
                false,
                null,
                null,
                ComposableSingletons.AppSelectionScreenKt.lambda_2,
                composer,
                196608,
                30,
            )
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        }
    }
}
