package com.miratra.mdm.kiosk.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.currentComposer
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import com.miratra.mdm.R
import com.miratra.mdm.appblocker.AppInfo
import com.miratra.mdm.kiosk.vm.KioskAppSelectionState
import com.miratra.mdm.kiosk.vm.KioskAppSelectionViewModel
import com.miratra.mdm.ui.components.AppCenterAppIcon
import com.miratra.mdm.ui.theme.BrandTopBar
import com.miratra.mdm.ui.theme.IconChip
import com.miratra.mdm.ui.theme.ListRow
import com.miratra.mdm.ui.theme.ModernUi
import com.miratra.mdm.ui.theme.PrimaryButton
import com.miratra.mdm.ui.theme.SectionLabel
import com.miratra.mdm.ui.theme.SoftCard

/**
 * Picks the apps the kiosk shows: launcher apps first, then apps without a launcher icon (system
 * ones behind a switch). Each tap is saved at once by [KioskAppSelectionViewModel.toggleApp].
 */
@Composable
fun KioskAppSelectionScreen(onBack: () -> Unit) {
    val viewModel: KioskAppSelectionViewModel = hiltViewModel()
    val uiState = viewModel.uiState.collectAsState()
    val state = uiState.value

    Scaffold(
        topBar = { BrandTopBar(title = stringResource(R.string.kiosk_management_select_apps), onBack = onBack) },
        bottomBar = {
            PrimaryButton(
                text = stringResource(R.string.kiosk_button_save_return),
                onClick = onBack,
                icon = Icons.Default.Check,
                modifier = Modifier.fillMaxWidth().padding(ModernUi.screenPadding),
            )
        },
        containerColor = MaterialTheme.colorScheme.background,
    ) { padding ->
        if (state.isLoading) {
            Box(Modifier.fillMaxSize().padding(padding), contentAlignment = Alignment.Center) {
                CircularProgressIndicator()
            }
            return@Scaffold
        }
        val launcherApps = state.allApps
        val iconlessApps = state.visibleIconlessApps
        LazyColumn(
            modifier = Modifier.fillMaxSize().padding(padding),
            contentPadding = ModernUi.screenPadding,
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            items(
                count = launcherApps.size,
                key = { index -> launcherApps[index].packageName },
            ) { index -> ItemContent(launcherApps, viewModel, uiState)(this, index, currentComposer, 0) }

            item {
                Column(Modifier.padding(top = 16.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                    SectionLabel(stringResource(R.string.kiosk_iconless_apps_title))
                    Text(
                        stringResource(R.string.kiosk_iconless_apps_desc),
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                    ListRow(
                        title = stringResource(R.string.kiosk_iconless_apps_show_system),
                        trailing = {
                            Switch(
                                checked = state.showSystemIconlessApps,
                                onCheckedChange = viewModel::setShowSystemIconlessApps,
                            )
                        },
                    )
                }
            }
            if (iconlessApps.isEmpty()) {
                item {
                    Text(
                        text = stringResource(R.string.kiosk_iconless_apps_empty),
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodySmall,
                        modifier = Modifier.padding(horizontal = 4.dp),
                    )
                }
            }
            items(
                count = iconlessApps.size,
                key = { index -> "iconless:" + iconlessApps[index].packageName },
            ) { index -> ItemContent2(iconlessApps, viewModel, uiState)(this, index, currentComposer, 0) }
        }
    }
}

/** The screen state behind [state], as the item contents read it. */
internal fun uiStateOf(state: State<*>): KioskAppSelectionState = state.value as KioskAppSelectionState

/** One app row: icon, name and package, with a check chip when [isSelected]. */
@Composable
fun AppSelectItem(app: AppInfo, isSelected: Boolean, onClick: () -> Unit) {
    SoftCard(Modifier.fillMaxWidth(), onClick = onClick, borderWidth = if (isSelected) 2.dp else 0.dp) {
        ListRow(
            title = app.appName,
            subtitle = app.packageName,
            leadingContent = { AppCenterAppIcon(app.icon) },
            trailing = {
                if (isSelected) {
                    IconChip(MaterialTheme.colorScheme.primary, size = 28.dp) {
                        Icon(
                            imageVector = Icons.Default.Check,
                            contentDescription = stringResource(R.string.kiosk_management_desc_selected),
                            modifier = Modifier.size(18.dp),
                            tint = Color.White,
                        )
                    }
                }
            },
        )
    }
}
