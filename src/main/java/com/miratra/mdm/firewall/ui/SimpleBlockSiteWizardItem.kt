/*
 * Builds the row content for each app index in the lazy list of a site-blocking wizard. The class
 * is itself the item-content function: invoke casts the stored composable lambda to
 * ComposableLambda and passes on the scope, index, composer and change flags. Each row shows one
 * app. Rows for apps that are not firewall-eligible are dimmed and disabled. Clicking an eligible
 * row writes its package into selectedPackage and sets step to SITE; both states are shared with
 * the caller that owns the wizard.
 */
package com.miratra.mdm.firewall.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.ComposableLambda
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import com.miratra.mdm.ui.theme.ListRow
import com.miratra.mdm.ui.theme.RowDivider

internal class SimpleBlockSiteWizardItem(
    private val items: List<FirewallAppItem>,
    private val selectedPackage: MutableState<String?>,
    private val step: MutableState<SimpleWizardStep>,
) : Function4<LazyItemScope, Int, Composer, Int, Unit> {
    /**
     * Reads items[index] directly, so the index the lazy list passes must stay within the list
     * given at construction.
     */
    private val content: @Composable LazyItemScope.(Int) -> Unit = { index ->
                        val item = items[index]
                        if (index > 0) {
                            // The divider goes above every row except the first, so there is no
                            // line before the top row.
                            RowDivider()
                        }
                        val enabled = item.isFirewallEligible
                        val rowClick = remember(selectedPackage, item, step) {
                            {
                                // The handler is remembered with both states and the item as keys,
                                // so a different item at this index gets a new handler.
                                // Eligibility is checked here as well as through clickable's
                                // enabled flag.
                                if (item.isFirewallEligible) {
                                    selectedPackage.value = item.packageName
                                    step.value = SimpleWizardStep.SITE
                                }
                            }
                        }
                        ListRow(
                            title = item.name,
                            subtitle = if (item.isSystemApp) "אפליקציית מערכת" else null,
                            leadingContent = { ListRowLeading(item) },
                            dimmed = !item.isFirewallEligible,
                            modifier = Modifier.clickable(
                                enabled = enabled,
                                onClick = rowClick,
                            ),
                            headline = { ListRowHeadline(item) },
                            trailing = {
                                Text(
                                    text = if (item.isFirewallEligible) "בחר" else "לא זמין",
                                    color = if (item.isFirewallEligible) {
                                        // Eligible rows show the select label in the primary
                                        // colour; ineligible rows show the unavailable label in
                                        // onSurfaceVariant.
                                        MaterialTheme.colorScheme.primary
                                    } else {
                                        MaterialTheme.colorScheme.onSurfaceVariant
                                    },
                                    style = MaterialTheme.typography.labelLarge,
                                    fontWeight = FontWeight.Bold,
                                )
                            },
                        )
                    }

    /**
     * The changed bitmask is passed through unchanged, so the runtime can still skip inputs that
     * did not change.
     */
    override fun invoke(scope: LazyItemScope, index: Int, composer: Composer, changed: Int) {
        (content as ComposableLambda).invoke(scope, index, composer, changed)
    }
}
