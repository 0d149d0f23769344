/*
 * Renders one chunk of firewall rules as rows inside a column. Each row shows the action and
 * value, then the package, rule type and protocol, plus a delete button. An instance acts as the
 * ColumnScope content function: invoke forwards to the stored composable, and each button calls
 * the view model's deleteRule.
 */
package com.miratra.mdm.firewall.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Block
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.ComposableLambda
import com.miratra.mdm.firewall.model.FirewallRule
import com.miratra.mdm.firewall.model.FirewallRuleAction
import com.miratra.mdm.ui.theme.ChipStyle
import com.miratra.mdm.ui.theme.ListRow
import com.miratra.mdm.ui.theme.RowDivider
import com.miratra.mdm.ui.theme.activeColor

internal class RuleChunkContent(
    private val chunk: List<FirewallRule>,
    private val viewModel: FirewallViewModel,
) : Function3<ColumnScope, Composer, Int, Unit> {
    /**
     * Each rule becomes one ListRow. A divider goes only before rows after the first, so an empty
     * chunk draws nothing and a single rule draws no divider.
     */
    private val content: @Composable ColumnScope.() -> Unit = {
        chunk.forEachIndexed { index, rule ->
            if (index > 0) RowDivider()
            // Any action other than BLOCK is drawn as allowed, with the check icon and
            // activeColor.
            val isBlock = rule.action == FirewallRuleAction.BLOCK
            ListRow(
                title = "${rule.action}: ${rule.value}",
                subtitle = "${rule.packageName} · ${rule.ruleType} · ${rule.protocol}",
                leadingIcon = if (isBlock) Icons.Default.Block else Icons.Default.CheckCircle,
                accentColor = if (isBlock) {
                    MaterialTheme.colorScheme.error
                } else {
                    activeColor
                },
                chipStyle = ChipStyle.TINTED,
                trailing = {
                    IconButton(onClick = { viewModel.deleteRule(rule.id) }) {
                        // Tapping the button deletes the rule by its id. The Hebrew string is the
                        // icon's accessibility description.
                        Icon(
                            Icons.Default.Close,
                            contentDescription = "מחק כלל",
                        )
                    }
                },
            )
        }
    }

    /**
     * Hands the scope, composer and change flags to the stored content. The content must be a
     * ComposableLambda at run time, or the cast throws.
     */
    @Suppress("UNCHECKED_CAST")
    override fun invoke(scope: ColumnScope, composer: Composer, changed: Int) {
        (content as ComposableLambda).invoke(scope, composer, changed)
    }
}
