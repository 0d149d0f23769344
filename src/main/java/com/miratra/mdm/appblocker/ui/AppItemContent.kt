package com.miratra.mdm.appblocker.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import com.miratra.mdm.appblocker.AppBlockerViewModel
import com.miratra.mdm.appblocker.AppInfo

internal class AppItemContent(
    private val items: List<AppInfo>,
    private val viewModel: AppBlockerViewModel,
) : Function4<LazyItemScope, Int, Composer, Int, Unit> {
    override fun invoke(
        scope: LazyItemScope,
        index: Int,
        composer: Composer,
        changed: Int,
    ) {
        sourceInformation(composer, "C148@6730L22:LazyDsl.kt#428nma")
        // Work out which arguments changed when the caller did not say
        var dirty: Int = changed
        // Bits 4 and 2 record whether scope changed; the check runs only when the caller left
        // those bits clear.
        if (changed and 14 == 0) {
            dirty = (if (composer.changed(scope)) 4 else 2) or changed
        }
        // Same for index, using bits 32 and 16.
        if (changed and 112 == 0) {
            dirty = dirty or (if (composer.changed(index)) 32 else 16)
        }
        // Skips the row only when the combined flags show no change and the composer permits
        // skipping.
        if (dirty and 731 == 146 &&
            composer.skipping
        ) {
            composer.skipToGroupEnd()
        } else {
            if (isTraceInProgress()) {
                traceEventStart(
                    -632812321,
                    dirty,
                    -1,
                    "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:148)"
                )
            }
            // Items is the list captured when this lambda was built, so index must be below its
            // size.
            val appInfo = items.get(index)
            AppSelectionRow(
                appInfo,
                AppSelectionChangeHandler(
                    viewModel = viewModel,
                    appInfo = appInfo,
                ),
                composer,
                8,
            )
            // A divider follows every row, including the last one.
            HorizontalDivider(null, 0.0f, 0L, composer, 0, 7)
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        }
    }
}
