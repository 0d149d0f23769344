package com.miratra.mdm.ui.screens.dashboard.whatsnew

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

/**
 * Cards depend on list position, so reordering items changes which card is marked latest.
 */
class UpdatesTabItemLambda(private val items: List<ReleaseNote>) {
    // The first release in the list is shown as the latest one.
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        ReleaseCard(
            items[index],
            index == 0
        )
    }
}
