/*
 * A full-screen dialog with two tabs: a searchable catalogue of protections and a list of release
 * notes. The selected tab and the search text are held with rememberSaveable at dialog level, so
 * both survive recreation and the query survives switching tabs. The protections tab resolves each
 * CapabilityCatalog entry's title, filters by the query, groups by category, and tags each row by
 * whether it is supported and whether it is in activeIds. The updates tab shows the notes in the
 * order given, or a message when there are none.
 */
package com.miratra.mdm.ui.screens.dashboard.whatsnew

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Apps
import androidx.compose.material.icons.filled.Language
import androidx.compose.material.icons.filled.PhoneAndroid
import androidx.compose.material.icons.filled.Build
import androidx.compose.material.icons.filled.Update
import androidx.compose.material.icons.filled.Shield
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.miratra.mdm.R
import com.miratra.mdm.settingsfeatures.api.SettingCategory
import com.miratra.mdm.ui.theme.BrandTopBar
import com.miratra.mdm.ui.theme.ListRow
import com.miratra.mdm.ui.theme.SectionLabel
import com.miratra.mdm.ui.theme.SegmentOption
import com.miratra.mdm.ui.theme.SegmentedTabs
import com.miratra.mdm.ui.theme.StatusPill
import com.miratra.mdm.ui.theme.activeColor
import com.miratra.mdm.ui.theme.modernTextFieldColors
import com.miratra.mdm.ui.theme.tileBlue
import com.miratra.mdm.ui.theme.tileSlate
import com.miratra.mdm.ui.theme.tileTeal
import com.miratra.mdm.ui.theme.tileViolet

/**
 * Gives each category's icon and accent colour: the accent tints the rows and the icon goes into
 * the active tag. The when is exhaustive, so a new SettingCategory needs an entry here.
 */
private fun lookOf(category: SettingCategory) = when (category) {
    SettingCategory.INTERNET -> CategoryLook(Icons.Default.Language, tileBlue)
    SettingCategory.APPS -> CategoryLook(Icons.Default.Apps, tileViolet)
    SettingCategory.DEVICE_AND_SYSTEM -> CategoryLook(Icons.Default.PhoneAndroid, tileTeal)
    SettingCategory.APP_MAINTENANCE -> CategoryLook(Icons.Default.Build, tileSlate)
}

/**
 * The catalogue: the protections of [CapabilityCatalog] by category, searchable, those in
 * [activeIds] tagged active and unsupported ones tagged so; and the releases in [releaseNotes],
 * newest first.
 */
@Composable
fun ProtectionsAndUpdatesDialog(
    releaseNotes: List<ReleaseNote>,
    activeIds: Set<String>,
    onDismiss: () -> Unit,
    initialTab: CatalogTab = CatalogTab.PROTECTIONS,
) {
    // initialTab is read only when this state is first created; passing a different value later
    // does not change the open tab.
    var tab by rememberSaveable { mutableStateOf(initialTab) }
    var query by rememberSaveable { mutableStateOf("") }
    // With the platform default width off and fillMaxSize on the surface, the dialog covers the
    // whole screen.
    Dialog(onDismissRequest = onDismiss, properties = DialogProperties(usePlatformDefaultWidth = false)) {
        Surface(Modifier.fillMaxSize(), color = MaterialTheme.colorScheme.background) {
            Column {
                BrandTopBar(title = stringResource(R.string.catalog_title), subtitle = stringResource(R.string.catalog_subtitle)) {
                    IconButton(onClick = onDismiss, content = ProtectionsAndUpdatesDialogSingletons.closeIcon)
                }
                // selectedIndex is the tab's ordinal and onSelect maps the index back through
                // CatalogTab.entries. The options must therefore stay in the enum's order, with
                // protections first and updates second.
                SegmentedTabs(
                    options = listOf(
                        SegmentOption(stringResource(R.string.catalog_tab_protections), Icons.Default.Shield),
                        SegmentOption(stringResource(R.string.catalog_tab_updates), Icons.Default.Update),
                    ),
                    selectedIndex = tab.ordinal,
                    onSelect = { tab = CatalogTab.entries[it] },
                    modifier = Modifier.padding(16.dp),
                )
                when (tab) {
                    CatalogTab.PROTECTIONS -> ProtectionsTab(query, { query = it }, activeIds)
                    CatalogTab.UPDATES -> UpdatesTab(releaseNotes)
                }
            }
        }
    }
}

@Composable
private fun ProtectionsTab(query: String, onQueryChange: (String) -> Unit, activeIds: Set<String>) {
    // Titles are resolved to the current language before filtering, so the search matches what the
    // user reads; descriptions are not searched.
    val titled = CapabilityCatalog.all.map { it to stringResource(it.titleRes) }
    // A blank query shows everything. Otherwise the trimmed query must appear in the title,
    // ignoring case, so "  vpn " matches a title containing "VPN".
    val shown = titled.filter { (_, title) -> query.isBlank() || title.contains(query.trim(), ignoreCase = true) }
    LazyColumn(contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        item(key = "search") {
            OutlinedTextField(
                value = query,
                onValueChange = onQueryChange,
                placeholder = ProtectionsAndUpdatesDialogSingletons.searchHintText,
                leadingIcon = ProtectionsAndUpdatesDialogSingletons.searchIcon,
                singleLine = true,
                colors = modernTextFieldColors(),
                modifier = Modifier.fillMaxWidth(),
            )
        }
        // The search field stays as the first item even when nothing matches, so the user can
        // still change the query.
        if (shown.isEmpty()) item(key = "empty", content = ProtectionsAndUpdatesDialogSingletons.emptySearchText)
        // groupBy keeps categories in the order of their first matching capability, and
        // capabilities in catalogue order. Item keys must be unique across the list, so capability
        // ids must differ from each other, from category names, and from "search" and "empty".
        shown.groupBy { it.first.category }.forEach { (category, capabilities) ->
            val look = lookOf(category)
            item(key = category.name) { SectionLabel(stringResource(category.titleRes)) }
            items(capabilities, key = { it.first.id }) { (capability, title) ->
                ListRow(
                    title = title,
                    subtitle = stringResource(capability.descriptionRes),
                    painter = painterResource(capability.iconRes),
                    accentColor = look.accent,
                    badge = when {
                        // Unsupported wins over active: a capability that is not supported gets
                        // the unsupported tag even when its id is in activeIds. A capability with
                        // neither tag gets no badge.
                        !capability.isSupported -> {
                            { StatusPill(stringResource(R.string.catalog_tag_unsupported), tileSlate) }
                        }
                        capability.id in activeIds -> {
                            { StatusPill(stringResource(R.string.catalog_tag_active), activeColor, look.icon) }
                        }
                        else -> null
                    },
                )
            }
        }
    }
}

@Composable
private fun UpdatesTab(notes: List<ReleaseNote>) {
    // With no notes, only a message is shown and no list is built.
    if (notes.isEmpty()) {
        Text(stringResource(R.string.whats_new_dialog_empty), Modifier.padding(24.dp))
        return
    }
    LazyColumn(contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        // The key function given here returns each note's versionCode, so notes in the list need
        // distinct versionCodes.
        items(
            count = notes.size,
            key = UpdatesTabKeyLambda({ _, note -> (note as ReleaseNote).versionCode }, notes),
            contentType = UpdatesTabTypeLambda(notes),
        ) { index -> UpdatesTabItemLambda(notes)(this, index) }
    }
}
