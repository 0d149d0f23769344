/*
 * Renders the Private DNS screen from the uiState of SecureDnsViewModel and sends every edit and
 * tap straight back to that view model. That one state object decides which notices appear, what
 * the switch subtitle says, and whether the save button and the switch accept input. A one-shot
 * message in the state is shown as a snackbar and then handed back through clearMessage. The text
 * field and the switch read different fields, hostnameInput and storedHostname, so an unsaved edit
 * never changes what the switch reports.
 */
package com.miratra.mdm.ui.screens.securedns

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Dns
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.miratra.mdm.R
import com.miratra.mdm.ui.theme.BrandTopBar
import com.miratra.mdm.ui.theme.GroupCard
import com.miratra.mdm.ui.theme.IntroCard
import com.miratra.mdm.ui.theme.ListRow
import com.miratra.mdm.ui.theme.ModernUi
import com.miratra.mdm.ui.theme.NoticeCard
import com.miratra.mdm.ui.theme.NoticeTone
import com.miratra.mdm.ui.theme.PrimaryButton
import com.miratra.mdm.ui.theme.modernTextFieldColors

/**
 * Private DNS screen: the resolver's hostname with a save action, and the switch that pins the
 * device's Private DNS to it. The switch stays off while the site filter runs, without device
 * owner, below Android 10 and before a hostname is stored.
 */
@Composable
fun SecureDnsScreen(
    onBack: () -> Unit,
    viewModel: SecureDnsViewModel = hiltViewModel(),
) {
    // collectAsStateWithLifecycle collects only while the lifecycle is at least STARTED, so the
    // screen stops reacting to state changes while it is in the background.
    val state by viewModel.uiState.collectAsStateWithLifecycle()
    // remember keeps one host across recompositions; a fresh host on each pass would lose the
    // snackbar currently on screen.
    val snackbarHostState = remember { SnackbarHostState() }

    // The effect is keyed on the message text, so it restarts only when that text changes.
    // showSnackbar suspends until the snackbar is dismissed or times out, and clearMessage runs
    // only after that. A null message leaves the effect idle.
    LaunchedEffect(state.message) {
        state.message?.let {
            snackbarHostState.showSnackbar(it)
            viewModel.clearMessage()
        }
    }

    Scaffold(
        topBar = { BrandTopBar(stringResource(R.string.secure_dns_title), onBack) },
        snackbarHost = { SnackbarHost(snackbarHostState) },
        containerColor = MaterialTheme.colorScheme.background,
    ) { padding ->
        LazyColumn(
            modifier = Modifier.fillMaxSize().padding(padding),
            contentPadding = ModernUi.screenPadding,
            verticalArrangement = Arrangement.spacedBy(14.dp),
        ) {
            item {
                IntroCard(
                    title = stringResource(R.string.secure_dns_explainer_title),
                    description = stringResource(R.string.secure_dns_explainer_body),
                    icon = Icons.Default.Dns,
                )
            }
            // At most one error notice is shown, and an unsupported device takes precedence. An
            // older device without device owner gets only the unsupported notice. A supported
            // device without owner gets the owner notice, and a supported owned device gets none.
            val notice = when {
                !state.isSupported -> R.string.secure_dns_error_unsupported
                !state.isDeviceOwner -> R.string.secure_dns_error_requires_owner
                else -> null
            }
            if (notice != null) {
                item { NoticeCard(stringResource(notice), tone = NoticeTone.ERROR) }
            }
            // The site filter warning does not depend on the error notice above, so both can
            // appear at once.
            if (state.siteFilterEnabled) {
                item {
                    NoticeCard(
                        stringResource(R.string.secure_dns_lock_body),
                        tone = NoticeTone.WARNING,
                        title = stringResource(R.string.secure_dns_lock_title),
                    )
                }
            }
            item {
                GroupCard(stringResource(R.string.secure_dns_provider_section)) {
                    Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
                        // Each keystroke goes to setHostnameInput, and the field shows
                        // hostnameInput rather than the stored hostname, so unsaved text stays
                        // visible here until it is saved.
                        OutlinedTextField(
                            value = state.hostnameInput,
                            onValueChange = viewModel::setHostnameInput,
                            modifier = Modifier.fillMaxWidth(),
                            label = { Text(stringResource(R.string.secure_dns_provider_label)) },
                            placeholder = { Text(stringResource(R.string.secure_dns_provider_hint)) },
                            singleLine = true,
                            shape = RoundedCornerShape(ModernUi.fieldCorner),
                            colors = modernTextFieldColors(),
                        )
                        // Save is disabled only while loading or busy; the text in the field is
                        // not checked here, so an empty field can still be submitted.
                        PrimaryButton(
                            stringResource(R.string.secure_dns_provider_save),
                            viewModel::saveHostname,
                            Modifier.fillMaxWidth(),
                            !state.loading && !state.isBusy,
                        )
                    }
                }
            }
            item {
                GroupCard {
                    // The switch takes input only when every gate passes: not loading or busy, a
                    // supported device, device owner, and a stored hostname. The last clause lets
                    // an active switch be turned off while the site filter runs but keeps an
                    // inactive one from turning on. With enabled=true and siteFilterEnabled=true
                    // it gives true. With enabled=false and siteFilterEnabled=true it gives false.
                    ListRow(
                        title = stringResource(R.string.secure_dns_switch_title),
                        subtitle = stringResource(
                            when {
                                // A missing stored hostname wins over the enabled flag, so the
                                // subtitle reads "no provider" even if enabled is true.
                                state.storedHostname == null -> R.string.secure_dns_switch_no_provider
                                state.enabled -> R.string.secure_dns_switch_on
                                else -> R.string.secure_dns_switch_off
                            },
                        ),
                        trailing = {
                            Switch(
                                checked = state.enabled,
                                onCheckedChange = viewModel::setEnabled,
                                enabled = !state.loading && !state.isBusy && state.isSupported &&
                                    state.isDeviceOwner && state.storedHostname != null &&
                                    (state.enabled || !state.siteFilterEnabled),
                            )
                        },
                    )
                }
            }
        }
    }
}
