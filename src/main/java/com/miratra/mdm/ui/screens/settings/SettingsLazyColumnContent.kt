/*
 * Builds the settings rows for a LazyColumn: one row per feature toggle in the current UI state,
 * then fixed system-control navigation rows and action rows. Since the class is a function of
 * LazyListScope, an instance can be passed directly as the LazyColumn content. Row callbacks
 * either forward the toggle to the view model or write into the MutableState holders passed in, so
 * the dialogs are driven by whoever owns those holders.
 */
package com.miratra.mdm.ui.screens.settings

import android.content.Context
import android.os.Build
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.miratra.mdm.R

/**
 * Content body for the LazyColumn in SettingsScreen. Defines feature toggles,
 * navigation items, and action items.
 */
internal class SettingsLazyColumnContent(
    private val uiState: State<SettingsUiState>,
    private val viewModel: SettingsViewModel,
    private val showInfoDialogFor: MutableState<FeatureToggle?>,
    private val showUnsupportedDialogFor: MutableState<FeatureToggle?>,
    private val onNavigateToAppSelection: () -> Unit,
    private val onNavigateToBlockedAppsDisplay: () -> Unit,
    private val context: Context,
    private val onNavigateToChangePassword: () -> Unit,
    private val showRemoveConfirmationDialog: MutableState<Boolean>,
) : Function1<LazyListScope, Unit> {

    override fun invoke(lazyColumn: LazyListScope) {
        // Reading the state once here means every toggle row in this pass comes from the same
        // snapshot of the UI state.
        val state = uiState.value
        // Keys come from feature.id, so a row keeps its identity and state when the list
        // changes; two toggles with the same feature id would give duplicate keys, which
        // LazyColumn rejects.
        lazyColumn.items(state.featureToggles, key = { it.feature.id }) { toggle ->
            FeatureToggleRow(
                toggle = toggle,
                onToggleChange = { newState ->
                    viewModel.requestToggleChange(toggle, newState)
                },
                onInfoClick = {
                    showInfoDialogFor.value = toggle
                },
                onUnsupportedClick = {
                    showUnsupportedDialogFor.value = toggle
                },
            )
        }

        // Section header
        lazyColumn.item {
            SectionHeader(stringResource(R.string.settings_section_system_controls))
        }

        // The rows after the toggles have no keys, so the list identifies them by position.
        lazyColumn.item {
            SelectAppsToBlockItem(onNavigateToAppSelection)
        }

        lazyColumn.item {
            ViewBlockedAppsItem(onNavigateToBlockedAppsDisplay)
        }

        // Only shown on Android 7.0 (API 24) and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            lazyColumn.item {
                ChangeDefaultDialerItem(context)
            }
        }

        // Action section
        lazyColumn.item {
            // The divider, a 4dp gap and the header share one item, so they scroll as a single
            // block.
            SectionDivider()
            Spacer(modifier = Modifier.height(4.dp))
            SectionHeader(stringResource(R.string.settings_section_actions))
        }

        lazyColumn.item {
            SettingsActionItem(
                title = stringResource(R.string.settings_item_change_password),
                iconRes = R.drawable.ic_key,
                onClick = onNavigateToChangePassword,
            )
        }

        lazyColumn.item {
            // The remembered lambda stays the same instance across recompositions of this item. It
            // only sets the flag to true, so closing the confirmation is left to the holder's
            // owner.
            SettingsActionItem(
                title = stringResource(R.string.settings_item_remove_protection),
                iconRes = R.drawable.ic_remove_protection,
                onClick = remember { { showRemoveConfirmationDialog.value = true } },
                isDestructive = true,
            )
        }
    }
}
