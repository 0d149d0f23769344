package com.miratra.mdm.firewall.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.History
import androidx.compose.material.icons.filled.Tune
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Checkbox
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.FilterChip
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import com.miratra.mdm.R
import com.miratra.mdm.firewall.model.ConnectionHistory
import com.miratra.mdm.firewall.model.FirewallRule
import com.miratra.mdm.firewall.model.FirewallRuleAction
import com.miratra.mdm.ui.theme.BrandTopBar
import com.miratra.mdm.ui.theme.EmptyState
import com.miratra.mdm.ui.theme.PrimaryButton
import com.miratra.mdm.ui.theme.SecondaryButton
import com.miratra.mdm.ui.theme.SegmentOption
import com.miratra.mdm.ui.theme.SegmentedTabs
import com.miratra.mdm.ui.theme.modernFilterChipColors
import com.miratra.mdm.ui.theme.modernTextFieldColors
import java.text.DateFormat

private typealias Singletons = ComposableSingletonsFirewallScreenKt

/**
 * The per-app firewall: the master switch, then either the configuration (apps, modes, rules) or
 * the connection history. The menu opens the Tracks screen ([onConfigure]), the advanced-rule
 * dialog and the history's deletion; the block-site wizard starts from the configuration.
 */
@Composable
fun FirewallScreen(onBack: () -> Unit, onConfigure: () -> Unit, viewModel: FirewallViewModel) {
    val state by viewModel.uiState.collectAsState()
    FirewallVpnConsentEffect(viewModel)
    val lifecycleOwner = LocalLifecycleOwner.current
    DisposableEffect(lifecycleOwner, viewModel) {
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_RESUME) viewModel.refresh()
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        LifecycleObserverDisposable(lifecycleOwner, observer)
    }
    var section by rememberSaveable { mutableStateOf(FirewallSection.CONFIGURATION) }
    var menuOpen by remember { mutableStateOf(false) }
    var addRuleOpen by remember { mutableStateOf(false) }
    var wizardOpen by remember { mutableStateOf(false) }
    val ruleQuery = rememberSaveable { mutableStateOf("") }
    val clearMessage = remember(viewModel) { FirewallClearMessageRef(viewModel) }
    val onFirewallEnabled = remember(viewModel) { setFirewallEnabledReference(viewModel) }

    Scaffold(
        topBar = {
            BrandTopBar(
                title = stringResource(R.string.feature_firewall_title),
                onBack = onBack,
                actions = {
                    Box {
                        IconButton(onClick = { menuOpen = true }, content = Singletons.`lambda$1386289985`)
                        DropdownMenu(expanded = menuOpen, onDismissRequest = { menuOpen = false }) {
                            DropdownMenuItem(
                                text = Singletons.`lambda$1077897115`,
                                onClick = { menuOpen = false; onConfigure() },
                            )
                            DropdownMenuItem(
                                text = Singletons.`lambda$-519867644`,
                                onClick = { menuOpen = false; addRuleOpen = true },
                            )
                            DropdownMenuItem(
                                text = Singletons.`lambda$1590823715`,
                                onClick = { menuOpen = false; viewModel.clearHistory() },
                            )
                        }
                    }
                },
            )
        },
    ) { padding ->
        LazyColumn(
            Modifier.fillMaxSize().padding(padding),
            contentPadding = PaddingValues(bottom = 24.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            item {
                FirewallMasterSwitch(
                    enabled = state.firewallEnabled,
                    pending = state.firewallPending,
                    alwaysOnVpnBlocked = state.alwaysOnVpnPackage != null,
                    onCheckedChange = onFirewallEnabled,
                    modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp),
                )
            }
            item {
                AlwaysOnVpnConflictCard(
                    state.alwaysOnVpnPackage,
                    state.alwaysOnVpnLabel,
                    Modifier.padding(horizontal = 16.dp),
                )
            }
            item { FirewallMessageRow(state.statusMessage) { clearMessage() } }
            item {
                SegmentedTabs(
                    options = listOf(
                        SegmentOption("הגדרות", Icons.Default.Tune),
                        SegmentOption("היסטוריה", Icons.Default.History),
                    ),
                    selectedIndex = section.ordinal,
                    onSelect = { section = FirewallSection.entries[it] },
                    modifier = Modifier.padding(horizontal = 16.dp),
                )
            }
            when (section) {
                FirewallSection.CONFIGURATION ->
                    configurationSection(state, viewModel, onConfigure, ruleQuery) { wizardOpen = true }
                FirewallSection.HISTORY -> historySection(state, viewModel)
            }
        }
    }

    if (addRuleOpen) AddRuleDialog(state, viewModel) { addRuleOpen = false }
    if (wizardOpen) SimpleBlockSiteWizard(state, viewModel) { wizardOpen = false }
}

private fun LazyListScope.configurationSection(
    state: FirewallUiState,
    viewModel: FirewallViewModel,
    onConfigure: () -> Unit,
    ruleQuery: MutableState<String>,
    onOpenWizard: () -> Unit,
) {
    item {
        Row(Modifier.padding(horizontal = 16.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            SecondaryButton(text = "חסימת אתר באפליקציה", onClick = onOpenWizard)
            TextButton(onClick = onConfigure, content = Singletons.`lambda$-831910328`)
        }
    }
    item {
        val setSearch = remember(viewModel) { SetSearchReference(viewModel) }
        OutlinedTextField(
            value = state.search,
            onValueChange = { setSearch(it) },
            modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp),
            label = Singletons.`lambda$-273917439`,
            leadingIcon = Singletons.`lambda$1467725759`,
            singleLine = true,
            colors = modernTextFieldColors(),
        )
    }
    item { Box(Modifier.padding(horizontal = 16.dp)) { Singletons.`lambda$-1182319064`(this@item) } }
    val query = state.search.trim().lowercase()
    val monitored = state.apps.filter { it.packageName in state.draftSelectedPackages && it.matches(query) }.sortedForFirewall()
    items(
        monitored.size,
        key = ItemKey2({ (it as FirewallAppItem).packageName }, monitored),
        contentType = ItemContentType3(NullContentType5, monitored),
    ) { index -> FirewallAppItemContent4(monitored, state, viewModel, onConfigure)(this, index, currentComposer, 0) }
    // Saved policies whose app is not installed in this profile.
    val missing = if (state.appsLoaded) {
        state.savedSelectedPackages.filter { name -> state.apps.none { it.packageName == name } }
    } else {
        emptyList()
    }
    @Suppress("UNCHECKED_CAST")
    items(
        missing.size,
        key = ItemKey6({ it as String }, missing),
        contentType = ItemContentType7(FirewallConfigurationContentTypeNone as (Any?) -> Any?, missing),
    ) { index -> Box(Modifier.padding(horizontal = 16.dp)) { FirewallConfigurationItem(index, missing) } }
    item {
        PrimaryButton(
            text = "שמירת המדיניות",
            onClick = viewModel::save,
            modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp),
            enabled = state.hasDraftChanges && !state.saving,
            isLoading = state.saving,
        )
    }
    val others = state.apps.filter { it.packageName !in state.draftSelectedPackages && it.matches(query) }.sortedForFirewall()
    items(
        others.size,
        key = ItemKey14({ (it as FirewallAppItem).packageName }, others),
        contentType = ItemContentType15(NullContentType13, others),
    ) { index -> FirewallAppItemContent16(others, state, viewModel, onConfigure)(this, index, currentComposer, 0) }
    item {
        OutlinedTextField(
            value = ruleQuery.value,
            onValueChange = { ruleQuery.value = it },
            modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp),
            label = Singletons.`lambda$-438753249`,
            leadingIcon = Singletons.`lambda$-93925087`,
            singleLine = true,
            colors = modernTextFieldColors(),
        )
    }
    val ruleText = ruleQuery.value.trim().lowercase()
    val groups = state.rules
        .filter { ruleText.isEmpty() || it.packageName.lowercase().contains(ruleText) || it.value.contains(ruleText) }
        .groupBy { it.packageName }
        .values.toList()
    if (groups.isEmpty()) {
        item { Box(Modifier.padding(horizontal = 16.dp)) { Singletons.`lambda$1672648811`(this@item) } }
    }
    @Suppress("UNCHECKED_CAST")
    items(
        groups.size,
        key = ItemKeyAt({ "rules:" + (it as List<FirewallRule>).first().packageName }, groups),
        contentType = ItemContentTypeAt({ null }, groups),
    ) { index ->
        Box(Modifier.padding(horizontal = 16.dp)) {
            FirewallGroupItemContent12(groups, viewModel)(this@items, index, currentComposer, 0)
        }
    }
}

private fun LazyListScope.historySection(state: FirewallUiState, viewModel: FirewallViewModel) {
    item { Box(Modifier.padding(horizontal = 16.dp)) { Singletons.`lambda$-1557573275`(this@item) } }
    item {
        val setHistorySearch = remember(viewModel) { setHistorySearchReference(viewModel) }
        OutlinedTextField(
            value = state.historySearch,
            onValueChange = setHistorySearch,
            modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp),
            label = Singletons.`lambda$-1555580998`,
            leadingIcon = Singletons.`lambda$1231337720`,
            singleLine = true,
            colors = modernTextFieldColors(),
        )
    }
    item {
        val setFilter = remember(viewModel) { setHistoryDecisionFilterReference(viewModel) }
        Row(Modifier.padding(horizontal = 16.dp), horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            HistoryDecisionFilter.entries.forEach { filter ->
                FilterChip(
                    selected = state.historyDecisionFilter == filter,
                    onClick = { setFilter(filter) },
                    label = { Text(historyFilterLabel(filter)) },
                    colors = modernFilterChipColors(),
                )
            }
        }
    }
    val appNames = state.apps.associate { it.packageName to it.name }
    val filtered = filterHistory(state, appNames)
    if (filtered.isEmpty()) {
        item { EmptyState(title = "אין יעדים להצגה") }
    }
    items(
        filtered.size,
        key = RecentDestinationKeyAt({ it.id }, filtered),
        contentType = RecentDestinationContentTypeAt(RecentDestinationContentTypeNone, filtered),
    ) { index ->
        val quickBlock = remember(viewModel) { quickBlockReference(viewModel) }
        val dateFormat = remember { DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT) }
        RecentDestinationItem(index, filtered, appNames, dateFormat, quickBlock)
    }
}

/** The history rows of the chosen decision whose destination, address, app or package holds the search. */
internal fun filterHistory(state: FirewallUiState, appNames: Map<String, String>): List<ConnectionHistory> {
    val query = state.historySearch.trim().lowercase()
    return state.connectionHistory.filter { row ->
        (state.historyDecisionFilter == HistoryDecisionFilter.ALL || row.lastDecision == state.historyDecisionFilter.name) &&
            (
                query.isEmpty() ||
                    listOfNotNull(row.normalizedDestination, row.destinationIp, row.packageName, appNames[row.packageName])
                        .any { it.lowercase().contains(query) }
                )
    }
}

private fun historyFilterLabel(filter: HistoryDecisionFilter): String = when (filter) {
    HistoryDecisionFilter.ALL -> "הכול"
    HistoryDecisionFilter.ALLOWED -> "הותרו"
    HistoryDecisionFilter.BLOCKED -> "נחסמו"
    HistoryDecisionFilter.MONITORED -> "בניטור"
}

/** An advanced rule: an app, a domain (with its subdomains), an optional port, block or allow. */
@Composable
private fun AddRuleDialog(state: FirewallUiState, viewModel: FirewallViewModel, onDismiss: () -> Unit) {
    val options = remember(state.apps) {
        state.apps.filter { it.isFirewallEligible }.sortedForFirewall().map { RuleAppOption(it.packageName, it.name) }
    }
    var option by remember { mutableStateOf<RuleAppOption?>(null) }
    var appMenu by remember { mutableStateOf(false) }
    var value by rememberSaveable { mutableStateOf("") }
    var port by rememberSaveable { mutableStateOf("") }
    var action by rememberSaveable { mutableStateOf(FirewallRuleAction.BLOCK) }
    AlertDialog(
        onDismissRequest = onDismiss,
        title = Singletons.`lambda$-519867644`,
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                Box {
                    OutlinedButton(onClick = { appMenu = true }) { Text(option?.displayName ?: "בחירת אפליקציה") }
                    DropdownMenu(expanded = appMenu, onDismissRequest = { appMenu = false }) {
                        options.forEach { candidate ->
                            DropdownMenuItem(
                                text = { Text(candidate.displayName) },
                                onClick = { option = candidate; appMenu = false },
                            )
                        }
                    }
                }
                OutlinedTextField(
                    value = value,
                    onValueChange = { value = it },
                    label = { Text("domain") },
                    singleLine = true,
                    colors = modernTextFieldColors(),
                )
                OutlinedTextField(
                    value = port,
                    onValueChange = { port = it.filter(Char::isDigit) },
                    label = Singletons.`lambda$1711824970`,
                    singleLine = true,
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                    colors = modernTextFieldColors(),
                )
                Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                    FirewallRuleAction.entries.forEach { candidate ->
                        FilterChip(
                            selected = action == candidate,
                            onClick = { action = candidate },
                            label = { Text(if (candidate == FirewallRuleAction.BLOCK) "חסימה" else "היתר") },
                            colors = modernFilterChipColors(),
                        )
                    }
                }
            }
        },
        confirmButton = {
            TextButton(
                enabled = option != null && value.isNotBlank(),
                onClick = {
                    // A port that is not a number in range reaches the view model as 0, which it refuses.
                    val chosenPort = if (port.isBlank()) null else port.toIntOrNull() ?: 0
                    viewModel.addRule(option!!.packageName, value, chosenPort, action)
                    onDismiss()
                },
            ) { Text("הוספה") }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text("ביטול") } },
    )
}

/**
 * Blocks a site inside one app: choose the app, then name the site or let a capture find the
 * sites the app reaches while it is used.
 */
@Composable
private fun SimpleBlockSiteWizard(state: FirewallUiState, viewModel: FirewallViewModel, onDismiss: () -> Unit) {
    val step = remember { mutableStateOf(SimpleWizardStep.CHOOSE_APP) }
    val selectedPackage = remember { mutableStateOf<String?>(null) }
    val siteName = rememberSaveable { mutableStateOf("") }
    val selectedSites = remember { mutableStateOf(listOf<String>()) }
    val close = {
        if (step.value == SimpleWizardStep.CAPTURE) viewModel.stopCapture()
        onDismiss()
    }
    AlertDialog(
        onDismissRequest = close,
        title = { Text("חסימת אתר באפליקציה") },
        text = {
            when (step.value) {
                SimpleWizardStep.CHOOSE_APP -> {
                    val apps = remember(state.apps) { state.apps.sortedForFirewall() }
                    LazyColumn(Modifier.heightIn(max = 420.dp)) {
                        items(
                            apps.size,
                            key = SimpleBlockSiteWizardItemKey({ _, app -> app.packageName }, apps),
                            contentType = SimpleBlockSiteWizardItemType(apps),
                        ) { index -> SimpleBlockSiteWizardItem(apps, selectedPackage, step)(this, index, currentComposer, 0) }
                    }
                }
                SimpleWizardStep.SITE -> Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    SecondaryButton(text = "הזנת שם האתר", onClick = { step.value = SimpleWizardStep.MANUAL })
                    SecondaryButton(
                        text = "זיהוי האתרים בזמן השימוש באפליקציה",
                        onClick = {
                            selectedPackage.value?.let(viewModel::startCapture)
                            step.value = SimpleWizardStep.CAPTURE
                        },
                    )
                }
                SimpleWizardStep.MANUAL -> OutlinedTextField(
                    value = siteName.value,
                    onValueChange = { siteName.value = it },
                    label = Singletons.`lambda$460890626`,
                    singleLine = true,
                    colors = modernTextFieldColors(),
                )
                SimpleWizardStep.CAPTURE -> Column(Modifier.heightIn(max = 420.dp)) {
                    if (state.historyTargets.isEmpty()) {
                        Singletons.`lambda$401299590`(this)
                    } else {
                        state.historyTargets.forEach { target ->
                            val site = target.domain ?: return@forEach
                            Row(verticalAlignment = Alignment.CenterVertically) {
                                Checkbox(
                                    checked = site in selectedSites.value,
                                    onCheckedChange = remember(site) { SelectedSiteToggle(site, selectedSites) },
                                )
                                Text("$site ×${target.connectionCount}")
                            }
                        }
                    }
                }
            }
        },
        confirmButton = {
            val packageName = selectedPackage.value
            when (step.value) {
                SimpleWizardStep.MANUAL -> TextButton(
                    enabled = packageName != null && siteName.value.isNotBlank(),
                    onClick = { viewModel.blockSites(packageName!!, listOf(siteName.value)); onDismiss() },
                ) { Text("חסימה") }
                SimpleWizardStep.CAPTURE -> TextButton(
                    enabled = packageName != null && selectedSites.value.isNotEmpty(),
                    onClick = {
                        viewModel.blockSites(packageName!!, selectedSites.value)
                        viewModel.stopCapture()
                        onDismiss()
                    },
                ) { Text("חסימה") }
                else -> Unit
            }
        },
        dismissButton = { TextButton(onClick = close) { Text("ביטול") } },
    )
}
