/*
 * Draws one group of firewall rules as a lazy list row. invoke forwards to the content lambda,
 * which takes the rule list at the index and shows FirewallGroupContent with the shared view model
 * inside a GroupCard.
 */
package com.miratra.mdm.firewall.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.ComposableLambda
import com.miratra.mdm.firewall.model.FirewallRule
import com.miratra.mdm.ui.theme.GroupCard

/**
 * items holds one rule list per row; an index outside it throws IndexOutOfBoundsException.
 */
class FirewallGroupItemContent12(
    val items: List<List<FirewallRule>>,
    val viewModel: FirewallViewModel,
) : Function4<LazyItemScope, Int, Composer, Int, Unit> {
    // Item body; the lazy list calls it through its compiled (scope, index, composer, changed) form.
    private val content: @Composable LazyItemScope.(Int) -> Unit = { index ->
        val group = items[index]
        GroupCard {
            FirewallGroupContent(
                group,
                viewModel,
            )
        }
    }

    /**
     * The cast throws ClassCastException unless content is a ComposableLambda.
     */
    @Suppress("UNCHECKED_CAST")
    override fun invoke(
        scope: LazyItemScope,
        index: Int,
        composer: Composer,
        changed: Int,
    ) {
        (content as ComposableLambda).invoke(scope, index, composer, changed)
    }
}
