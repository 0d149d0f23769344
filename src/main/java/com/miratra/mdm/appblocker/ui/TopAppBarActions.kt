package com.miratra.mdm.appblocker.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import com.miratra.mdm.appblocker.AppBlockerUiState
import com.miratra.mdm.appblocker.AppBlockerViewModel

internal class TopAppBarActions(
    private val showAddPackageDialogDelegate: MutableState<Boolean>,
    private val uiStateDelegate: State<AppBlockerUiState>,
    private val viewModel: AppBlockerViewModel,
) : Function3<RowScope, Composer, Int, Unit> {
    override fun invoke(rowScope: RowScope, composer: Composer, changed: Int) {
        // Skips this pass when the flags show nothing changed and the composer permits it.
        if (((changed and 81) == 16) && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            if (isTraceInProgress()) {
                traceEventStart(
                    -1124639044,
                    changed,
                    -1,
                    "com.miratra.mdm.appblocker.ui.AppSelectionScreen.<anonymous>.<anonymous> (AppSelectionScreen.kt:54)"
                )
            }
            // The click action is created once and kept across recompositions
            composer.startReplaceableGroup(-455958243)
            // Composer.Empty means nothing is stored in this slot yet; without the check a new
            // action would be built on every pass.
            var remembered: Any? = composer.rememberedValue()
            if (remembered === Composer.Empty) {
                remembered = ShowAddPackageDialogAction(showAddPackageDialogDelegate)
                composer.updateRememberedValue(remembered)
            }
            val function0 = remembered as Function0<Unit>
            // Start and end of the group must pair, or later remembered slots would be read from
            // the wrong position.
            composer.endReplaceableGroup()
            IconButton(
                function0,
                null,
                false,
                null,
                null,
                ComposableSingletons.AppSelectionScreenKt.lambda_3,
                composer,
                196614,
                30,
            )
            // The filter is read from state on every pass, while the change handler is built anew
            // each time rather than remembered.
            FilterMenu(
                uiStateOf(uiStateDelegate).currentFilter,
                FilterChangeHandler(viewModel),
                composer,
                0,
            )
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        }
    }
}
