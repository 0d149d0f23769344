package com.miratra.mdm.kiosk.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.State
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import com.miratra.mdm.appblocker.AppInfo
import com.miratra.mdm.kiosk.vm.KioskAppSelectionViewModel

public class ItemContent2(
    private val items: List<*>,
    private val viewModel: KioskAppSelectionViewModel,
    private val uiStateDelegate: State<*>,
) : Function4<LazyItemScope, Int, Composer, Int, Unit> {
    override fun invoke(
        scope: LazyItemScope,
        index: Int,
        composer: Composer,
        changed: Int,
    ) {
        sourceInformation(composer, "C148@6730L22:LazyDsl.kt#428nma")
        var dirty: Int = changed
        // Mask 14 holds the scope's change bits. When they are 0, the composer is asked, and 4
        // marks changed while 2 marks same.
        if (changed and 14 == 0) {
            dirty = dirty or if (composer.changed(scope)) 4 else 2
        }
        // Mask 112 holds the index bits, with 32 for changed and 16 for same.
        if (changed and 112 == 0) {
            dirty = dirty or if (composer.changed(index)) 32 else 16
        }
        // Neither the scope nor the index changed: keep the previous composition
        if (dirty and 731 == 146 && composer.skipping) {
            composer.skipToGroupEnd()
            return
        }
        if (isTraceInProgress()) {
            traceEventStart(-632812321, dirty, -1, "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:148)")
        }
        // The cast throws if the list holds anything other than AppInfo.
        val app: AppInfo = this.items.get(index) as AppInfo
        composer.startReplaceableGroup(1317794890)
        sourceInformation(composer, "C*174@8810L40,171@8601L283:KioskAppSelectionScreen.kt#utv3ky")
        val isSelected: Boolean = uiStateOf(this.uiStateDelegate).selectedPackages.contains(app.packageName)
        composer.startReplaceableGroup(-1633490746)
        sourceInformation(composer, "CC(remember):KioskAppSelectionScreen.kt#9igjgp")
        // The handler is rebuilt only when the view model or app instance changes, so the row
        // keeps a stable lambda across recompositions.
        val invalid: Boolean = composer.changedInstance(this.viewModel) or composer.changedInstance(app)
        var remembered: Any? = composer.rememberedValue()
        if (invalid || remembered === Composer.Empty) {
            val value: Any = ToggleAppAction2(this.viewModel, app)
            composer.updateRememberedValue(value)
            remembered = value
        }
        composer.endReplaceableGroup()
        // Passing 0 as the changed flags makes AppSelectItem compare its own arguments.
        AppSelectItem(app, isSelected, remembered as () -> Unit, composer, 0)
        composer.endReplaceableGroup()
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
}
