/*
 * Renders the site-blocking settings screen: a master filter switch, per-category toggles, and two
 * editable domain lists, one for custom blocks and one for allowed hosts. State flows one way. The
 * view model's uiState is collected and every card reads from it, user actions call view-model
 * methods, and only the two unsent text-field drafts live in the screen. VPN consent is a round
 * trip: the view model emits on vpnConsentRequest, the screen asks the system, and the outcome
 * goes back through onVpnConsentResult. Both domain lists come from domainListSection and are kept
 * apart by their key prefix.
 */
package com.miratra.mdm.ui.screens.siteblock

import android.app.Activity
import android.net.VpnService
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Block
import androidx.compose.material.icons.filled.Casino
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.CloudDownload
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.Language
import androidx.compose.material.icons.filled.OndemandVideo
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.ReportProblem
import androidx.compose.material.icons.filled.Schedule
import androidx.compose.material.icons.filled.TrackChanges
import androidx.compose.material.icons.filled.VpnLock
import androidx.compose.material.icons.filled.WarningAmber
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FilledIconButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import com.miratra.mdm.R
import com.miratra.mdm.dns.BlocklistSource
import com.miratra.mdm.firewall.ui.AlwaysOnVpnConflictCard
import com.miratra.mdm.ui.theme.ChipStyle
import com.miratra.mdm.ui.theme.ModernUi
import com.miratra.mdm.ui.theme.BrandTopBar
import com.miratra.mdm.ui.theme.IconChip
import com.miratra.mdm.ui.theme.SectionLabel
import com.miratra.mdm.ui.theme.SoftCard
import com.miratra.mdm.ui.theme.EmptyState
import com.miratra.mdm.ui.theme.GroupCard
import com.miratra.mdm.ui.theme.IntroCard
import com.miratra.mdm.ui.theme.ListRow
import com.miratra.mdm.ui.theme.NoticeCard
import com.miratra.mdm.ui.theme.RowDivider
import com.miratra.mdm.ui.theme.modernTextFieldColors
import com.miratra.mdm.ui.theme.NoticeTone
import com.miratra.mdm.ui.theme.activeColor
import com.miratra.mdm.ui.theme.tileAmber
import com.miratra.mdm.ui.theme.tileBlue
import com.miratra.mdm.ui.theme.tileIndigo
import com.miratra.mdm.ui.theme.tileOrange
import com.miratra.mdm.ui.theme.tileRose
import com.miratra.mdm.ui.theme.tileTeal
import com.miratra.mdm.ui.theme.tileViolet
import com.miratra.mdm.utils.VpnConfigRestrictionGuard
import java.text.DateFormat
import java.util.Date
import kotlinx.coroutines.flow.collectLatest

@Composable
fun SiteBlockScreen(
    onNavigateBack: () -> Unit,
    viewModel: SiteBlockViewModel = hiltViewModel()
) {
    // Each new SiteBlockUiState from the view model recomposes the screen, so nothing below caches
    // values from ui; it reads them fresh on every pass.
    val ui by viewModel.uiState.collectAsState()
    val context = LocalContext.current
    
    // rememberSaveable keeps half-typed drafts across configuration changes and process
    // recreation; they go to the view model only when the add button is pressed.
    var customInput  by rememberSaveable { mutableStateOf("") }
    var allowedInput by rememberSaveable { mutableStateOf("") }

    // The launcher has to be registered during composition, before the effect below can launch it,
    // which is why it is created here, outside the LaunchedEffect.
    val consentLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        VpnConfigRestrictionGuard.reassertIfLifted(context)
        // Only RESULT_OK counts as consent, so backing out of the system dialog or any other code
        // reports false. VpnConfigRestrictionGuard.reassertIfLifted is called first, before the
        // outcome reaches the view model.
        viewModel.onVpnConsentResult(result.resultCode == Activity.RESULT_OK)
    }
    // Ask the system for VPN consent whenever the model requests it.
    LaunchedEffect(viewModel) {
        // Each emission asks once; collectLatest would cancel a still-running handler if another
        // request arrived, but launching the intent does not suspend, so each request is handled
        // in full.
        viewModel.vpnConsentRequest.collectLatest {
            // VpnService.prepare returns null when this app already holds VPN consent; then no
            // dialog is shown and success is reported straight away.
            val intent = VpnService.prepare(context)
            if (intent != null) consentLauncher.launch(intent) else viewModel.onVpnConsentResult(true)
        }
    }
    // Keyed on Unit, this runs once each time the screen enters composition, not on every
    // recomposition.
    LaunchedEffect(Unit) { viewModel.refreshFilterState() }

    Scaffold(
        topBar = {
            BrandTopBar(
                title = stringResource(R.string.site_block_title),
                onBack = onNavigateBack,
                actions = {
                    IconButton(onClick = { viewModel.refreshLists() }, enabled = !ui.isRefreshing) {
                        // The button is disabled while ui.isRefreshing is true, so a second
                        // refresh cannot be started from here until the first one finishes.
                        Icon(Icons.Default.Refresh, contentDescription = stringResource(R.string.site_block_refresh_lists_action))
                    }
                }
            )
        },
        containerColor = MaterialTheme.colorScheme.background,
    ) { padding ->
        LazyColumn(
            modifier = Modifier.fillMaxSize().padding(padding),
            contentPadding = ModernUi.screenPadding,
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            // The conflict card appears only when the view model reports a conflicting package;
            // the label is passed alongside and may be null.
            ui.conflictingVpnPackage?.let { pkg -> item { AlwaysOnVpnConflictCard(pkg, ui.conflictingVpnLabel) } }
            // Tapping the message card dismisses it through clearMessage, so a message stays until
            // the user taps it or the view model replaces it.
            ui.message?.let { msg -> item { MessageCard(msg) { viewModel.clearMessage() } } }

            item { FilterSwitchCard(ui) { viewModel.setFilterEnabled(it) } }
            item { LimitsCard() }

            // With no categories, the whole group card is left out and no empty state is shown,
            // unlike the domain sections below.
            if (ui.categories.isNotEmpty()) {
                item {
                    GroupCard {
                        // Rows are wrapped in key() on the category id so each row keeps its own
                        // composition state when the list changes order or length.
                        ui.categories.forEachIndexed { index, categoryUi ->
                            key(categoryUi.category.id) {
                                // Dividers go only between rows: index 0 gets none, so three
                                // categories give two dividers.
                                if (index > 0) RowDivider()
                                CategoryRow(categoryUi) { viewModel.setCategoryEnabled(categoryUi.category.id, it) }
                            }
                        }
                    }
                }
            }

            // Item keys in a LazyColumn must be unique across the whole list. The "custom" and
            // "allowed" prefixes stop the two sections' header, input, empty and list keys from
            // colliding.
            domainListSection(
                keyPrefix = "custom",
                titleRes = R.string.site_block_section_custom,
                subtitleRes = R.string.site_block_section_custom_subtitle,
                hintRes = R.string.site_block_custom_hint,
                addRes = R.string.site_block_custom_add,
                removeRes = R.string.site_block_custom_remove,
                emptyRes = R.string.site_block_custom_empty,
                icon = Icons.Default.Language,
                accent = tileRose,
                input = customInput,
                onInputChange = { customInput = it },
                domains = ui.customDomains,
                onAdd = { viewModel.addCustomDomain(customInput); customInput = "" },
                onRemove = { viewModel.removeCustomDomain(it) },
            )
            domainListSection(
                keyPrefix = "allowed",
                titleRes = R.string.site_block_section_allowed,
                subtitleRes = R.string.site_block_section_allowed_subtitle,
                hintRes = R.string.site_block_allowed_hint,
                addRes = R.string.site_block_allowed_add,
                removeRes = R.string.site_block_allowed_remove,
                emptyRes = R.string.site_block_allowed_empty,
                icon = Icons.Default.CheckCircle,
                accent = tileTeal,
                input = allowedInput,
                onInputChange = { allowedInput = it },
                domains = ui.allowedDomains,
                onAdd = { viewModel.addAllowedDomain(allowedInput); allowedInput = "" },
                onRemove = { viewModel.removeAllowedDomain(it) },
            )
            // This trailing gap keeps the last card clear of the bottom edge.
            item { Spacer(Modifier.height(24.dp)) }
        }
    }
}

/**
 * The whole card is clickable and tapping anywhere on it calls onDismiss; the text takes the
 * remaining width, so long messages wrap rather than push the chip.
 */
@Composable private fun MessageCard(msg: String, onDismiss: () -> Unit) {
    SoftCard(Modifier.fillMaxWidth(), 20.dp, 2.dp, onClick = onDismiss) {
        Row(Modifier.fillMaxWidth().padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
            IconChip(background = MaterialTheme.colorScheme.primary, size = 38.dp, cornerRadius = 13.dp) {
                Icon(Icons.Default.Info, contentDescription = null)
            }
            Spacer(Modifier.width(12.dp))
            Text(msg, color = MaterialTheme.colorScheme.onSurface, style = MaterialTheme.typography.bodyMedium, modifier = Modifier.weight(1f))
        }
    }
}

@Composable
private fun FilterSwitchCard(ui: SiteBlockUiState, onChange: (Boolean) -> Unit) {
    // The description, accent color and switch all follow ui.filterEnabled. Flipping the switch
    // only reports the requested value; the card changes once the view model publishes the new
    // state.
    IntroCard(
        title = stringResource(R.string.site_block_switch_title),
        description = stringResource(if (ui.filterEnabled) R.string.site_block_switch_on else R.string.site_block_switch_off),
        icon = Icons.Default.Block,
        accentColor = if (ui.filterEnabled) activeColor else MaterialTheme.colorScheme.outline,
        trailing = { Switch(checked = ui.filterEnabled, onCheckedChange = onChange) },
        bottomContent = if (ui.lastRefreshMillis > 0L || ui.isRefreshing) {
            { ListsStatus(ui) }
        } else null
    )
}

@Composable
private fun ListsStatus(ui: SiteBlockUiState) {
    // Either row can appear alone or both together. Example: lastRefreshMillis = 0 with
    // isRefreshing = true shows only the spinner row; a past refresh plus a running one shows the
    // timestamp above the spinner.
    Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
        if (ui.lastRefreshMillis > 0L) {
            // The formatter is remembered so it is not rebuilt on each recomposition; SHORT date
            // and time styles follow the device's default locale.
            val fmt = remember { DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT) }
            Row(verticalAlignment = Alignment.CenterVertically) {
                Icon(Icons.Default.Schedule, null, modifier = Modifier.size(16.dp), tint = MaterialTheme.colorScheme.onSurfaceVariant)
                Spacer(Modifier.width(8.dp))
                Text(stringResource(R.string.site_block_lists_updated_at, fmt.format(Date(ui.lastRefreshMillis))), color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
            }
        }
        if (ui.isRefreshing) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                CircularProgressIndicator(modifier = Modifier.size(16.dp), strokeWidth = 2.dp)
                Spacer(Modifier.width(8.dp))
                Text(stringResource(R.string.site_block_lists_downloading), color = MaterialTheme.colorScheme.primary, style = MaterialTheme.typography.bodySmall)
            }
        }
    }
}

@Composable
internal fun SectionHeader(title: String, description: String) {
    // Padding is applied on the start, top and end only, so the header sits close to the card that
    // follows it.
    Column(Modifier.padding(start = 6.dp, top = 6.dp, end = 6.dp)) {
        SectionLabel(title)
        Text(
            description, color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodySmall
        )
    }
}

@Composable
internal fun LimitsCard() {
    NoticeCard(
        text = stringResource(R.string.site_block_limits_body),
        tone = NoticeTone.WARNING,
        title = stringResource(R.string.site_block_limits_title),
        icon = Icons.Default.WarningAmber,
    )
}

/**
 * Emits three lazy items per section: the header, the input card, and either an empty state or one
 * group card that holds every domain. Callers own the draft text and the add/remove actions; this
 * function only lays them out.
 */
private fun LazyListScope.domainListSection(
    keyPrefix: String, titleRes: Int, subtitleRes: Int,
    hintRes: Int, addRes: Int, removeRes: Int, emptyRes: Int,
    icon: ImageVector, accent: Color, input: String,
    onInputChange: (String) -> Unit, domains: List<String>,
    onAdd: () -> Unit, onRemove: (String) -> Unit,
) {
    item(key = "$keyPrefix:header") { SectionHeader(stringResource(titleRes), stringResource(subtitleRes)) }
    item(key = "$keyPrefix:input") {
        SoftCard(modifier = Modifier.fillMaxWidth(), elevation = 2.dp) {
            Row(Modifier.fillMaxWidth().padding(14.dp), verticalAlignment = Alignment.CenterVertically) {
                OutlinedTextField(
                    value          = input,
                    onValueChange  = onInputChange,
                    modifier       = Modifier.weight(1f),
                    label          = { Text(stringResource(hintRes)) },
                    singleLine     = true,
                    shape          = RoundedCornerShape(ModernUi.fieldCorner),
                    colors         = modernTextFieldColors(),
                )
                Spacer(Modifier.width(10.dp))
                // A blank or whitespace-only draft keeps the button disabled. Any other text goes
                // to onAdd as typed, with no trimming or checking here.
                FilledIconButton(
                    onClick  = onAdd, enabled = input.isNotBlank(),
                    modifier = Modifier.size(52.dp),
                    shape    = RoundedCornerShape(ModernUi.buttonCorner),
                ) { Icon(Icons.Default.Add, stringResource(addRes)) }
            }
        }
    }
    // An empty list shows an EmptyState with the section's icon and accent in place of the group
    // card; the two cases use different keys, so the lazy list treats them as separate items.
    if (domains.isEmpty()) {
        item(key = "$keyPrefix:empty") { EmptyState(title = stringResource(emptyRes), icon = icon, accent = accent) }
    } else {
        item(key = "$keyPrefix:list") {
            GroupCard {
                domains.forEachIndexed { index, host ->
                    key("$keyPrefix:$host") {
                        if (index > 0) RowDivider()
                        ListRow(
                            title     = host,
                            leadingIcon = icon,
                            accentColor = accent,
                            trailing  = {
                                IconButton(onClick = { onRemove(host) }) {
                                    Icon(Icons.Default.Delete, stringResource(removeRes), tint = MaterialTheme.colorScheme.error)
                                }
                            }
                        )
                    }
                }
            }
        }
    }
}

/**
 * Maps a category id to its row icon and tile color. Any id not listed, including new ones, falls
 * back to the Language icon on teal, so an unknown id still renders.
 */
private fun categoryLook(id: String): Pair<ImageVector, Color> = when (id) {
    "adult"            -> Icons.Default.Block          to tileRose
    "gambling"         -> Icons.Default.Casino         to tileAmber
    "filter_bypass"    -> Icons.Default.VpnLock        to tileIndigo
    "social_and_video" -> Icons.Default.OndemandVideo  to tileViolet
    "ads_and_trackers" -> Icons.Default.TrackChanges   to tileBlue
    "deceptive"        -> Icons.Default.ReportProblem  to tileOrange
    else               -> Icons.Default.Language       to tileTeal
}

@Composable private fun CategoryRow(item: SiteBlockCategoryItem, onEnabledChange: (Boolean) -> Unit) {
    // The icon and tint depend only on the category id, not on whether the category is enabled.
    val (icon, tint) = categoryLook(item.category.id)
    ListRow(
        title       = stringResource(item.category.labelRes),
        subtitle    = stringResource(item.category.descriptionRes),
        leadingIcon = icon,
        accentColor = tint,
        chipStyle   = if (item.enabled) ChipStyle.SOLID else ChipStyle.TINTED,
        supportingContent = { CategoryStatusLine(item) },
        trailing    = { Switch(checked = item.enabled, onCheckedChange = onEnabledChange) }
    )
}

@Composable private fun CategoryStatusLine(item: SiteBlockCategoryItem) {
    // Disabled categories show no status line at all, so the text below is only ever about enabled
    // ones.
    if (!item.enabled) return
    // Branches are checked in order. An AdTrackers source always shows the shared-list text, even
    // when not downloaded. Otherwise an undownloaded list shows the pending text, and a downloaded
    // one shows its entryCount.
    val text = when {
        item.category.source is BlocklistSource.AdTrackers -> stringResource(R.string.site_block_status_shared_list)
        !item.isDownloaded -> stringResource(R.string.site_block_status_pending_download)
        else -> stringResource(R.string.site_block_status_active, item.entryCount)
    }
    // Color and icon follow isDownloaded alone, whatever text was chosen. Example: an AdTrackers
    // category with isDownloaded false shows the shared-list text in the error color with the
    // download icon.
    val color = if (item.isDownloaded) activeColor else MaterialTheme.colorScheme.error
    Row(verticalAlignment = Alignment.Top, modifier = Modifier.padding(top = 4.dp)) {
        Icon(if (item.isDownloaded) Icons.Default.CheckCircle else Icons.Default.CloudDownload, null, tint = color, modifier = Modifier.padding(top = 1.dp).size(14.dp))
        Spacer(Modifier.width(6.dp))
        Text(text, color = color, style = MaterialTheme.typography.bodySmall)
    }
}
