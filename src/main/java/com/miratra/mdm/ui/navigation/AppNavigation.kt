/*
 * Decides whether the app shows its navigation graph or a blocking dialog, based on the gate state
 * exposed by AppNavigationViewModel. When the state is Ready with a start destination, a
 * NavController is created and every route is registered, and each screen's callbacks navigate or
 * pop between them. Otherwise a removal-policy dialog, a retry dialog, a pending-uninstall dialog
 * or a spinner is shown. A local toggle, flipped by the provisioning, kiosk-only setup and
 * dashboard screens, reruns viewModel.load so that the start destination is computed again.
 * Firewall routes share one view model scoped to their nested graph, and the store and
 * app-selection routes pass a flag through savedStateHandle.
 */
package com.miratra.mdm.ui.navigation

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navigation
import com.miratra.mdm.R
import com.miratra.mdm.firewall.ui.FirewallScreen
import com.miratra.mdm.firewall.ui.FirewallTracksScreen
import com.miratra.mdm.firewall.ui.FirewallViewModel
import com.miratra.mdm.kiosk.ui.KioskAppSelectionScreen
import com.miratra.mdm.kiosk.ui.KioskManagementScreen
import com.miratra.mdm.ministore.ui.MiniStoreScreen
import com.miratra.mdm.ministore.ui.PlayLoginScreen
import com.miratra.mdm.removal.RemovalPolicyOption
import com.miratra.mdm.ui.components.DialogAction
import com.miratra.mdm.ui.components.ModernDialog
import com.miratra.mdm.ui.screens.changepassword.ChangePasswordScreen
import com.miratra.mdm.ui.screens.dashboard.DashboardScreen
import com.miratra.mdm.ui.screens.devicehealth.DeviceHealthScreen
import com.miratra.mdm.ui.screens.frpsettings.FrpSettingsScreen
import com.miratra.mdm.ui.screens.kioskonly.KioskOnlySetupScreen
import com.miratra.mdm.ui.screens.logs.LogsScreen
import com.miratra.mdm.ui.screens.netfreecert.NetfreeCertificatesScreen
import com.miratra.mdm.ui.screens.provisioning.ProvisioningScreen
import com.miratra.mdm.ui.screens.report.ReportIssueScreen
import com.miratra.mdm.ui.screens.settings.SettingsScreen
import com.miratra.mdm.ui.screens.setup.SetupScreen
import com.miratra.mdm.ui.screens.welcome.WelcomeScreen

/**
 * Key written by the mini_store route into the new app_selection entry's savedStateHandle, and
 * read there to decide whether onOpenHiddenApps gets a callback or null.
 */
private const val KEY_FROM_UPDATES_TAB = "opened_from_updates_tab"

/**
 * Route names that match destinations registered below: logs, report_issue, and the certificates
 * variant that passes allowRemove = false.
 */
val PUBLIC_ROUTES = setOf(
    "logs", "report_issue", "netfree_certificates_public"
)

/**
 * Four route names, each registered below; app_selection, app_schedule and mini_store wrap their
 * back or forward callbacks in isCurrent checks, while mini_store_play_login pops unconditionally.
 */
val SELF_GUARDED_ROUTES = setOf(
    "mini_store", "mini_store_play_login", "app_selection", "app_schedule"
)

/** true solo si la entrada actual del back stack es [entry]. */
private fun NavController.isCurrent(entry: NavBackStackEntry) =
    currentBackStackEntry?.id == entry.id

/** Cierra la ruta solo si sigue en el tope. */
private fun NavController.popIfCurrent(entry: NavBackStackEntry) {
    // Without the check, a second back callback arriving after this entry was already popped would
    // pop whichever screen now sits beneath it.
    if (isCurrent(entry)) popBackStack()
}

/**
 * startDestinationOverride is forwarded to every viewModel.load call, including the retry button;
 * isKioskMode only changes what Back does on kiosk_management and is passed on to that screen.
 */
@Composable
fun AppNavigation(
    viewModel: AppNavigationViewModel = hiltViewModel(),
    startDestinationOverride: String? = null,
    isKioskMode: Boolean = false
) {
    // Used only by the kiosk_management back action, to start KioskActivity and finish the hosting
    // activity.
    val context = LocalContext.current
    val state by viewModel.uiState.collectAsState()
    // Only changes of this value matter, not the value itself: each callback flips it, and because
    // it is a key of the effect below, every flip reruns viewModel.load, e.g. false to true
    // triggers a reload.
    val setupRequiredAfterClear = remember { mutableStateOf(false) }

    // Runs on first composition, whenever the override changes, and after every flip of the toggle
    // above.
    LaunchedEffect(startDestinationOverride, setupRequiredAfterClear.value) {
        viewModel.load(startDestinationOverride)
    }

    // Null either when the state is not Ready or when Ready carries no start destination; in both
    // cases the gate branch below is shown instead of the NavHost.
    val startDestination = (state as? NavigationGateState.Ready)?.startDestination
    if (startDestination != null) {
        // Remembered inside the branch, so if the state leaves Ready during a reload this
        // controller and its back stack are forgotten, and a fresh one is created when Ready
        // returns.
        val navController = rememberNavController()
        // Al cerrarse la sesion de gestion se vuelve al setup.
        if (startDestination == "dashboard" || startDestination == "setup") {
            // Collects session-closed events only when the graph starts at dashboard or setup;
            // keyed on the controller, so it restarts only when a new controller is created.
            LaunchedEffect(navController) {
                viewModel.managementSessionClosed.collect {
                    navController.navigate("setup") {
                        // Popping up to the graph id inclusively empties the whole back stack, so
                        // Back from setup cannot reach a screen from the closed session.
                        popUpTo(navController.graph.id) { inclusive = true }
                    }
                }
            }
        }
        NavHost(
            navController = navController,
            startDestination = startDestination
        ) {
            // Popping welcome inclusively leaves provisioning as the root, so Back there does not
            // return to the intro.
            composable("welcome") {
                WelcomeScreen(
                    onGetStarted = {
                        navController.navigate("provisioning") {
                            popUpTo("welcome") { inclusive = true }
                        }
                    }
                )
            }
            composable("provisioning") {
                // Completion does not navigate directly: flipping the toggle reloads the gate, and
                // the view model's new start destination decides where the user lands.
                ProvisioningScreen(
                    onComplete = { setupRequiredAfterClear.value = !setupRequiredAfterClear.value },
                    onOpenManagedSetup = { navController.navigate("route_choice") },
                    onOpenKioskOnlySetup = { navController.navigate("kiosk_only_setup") },
                    onOpenIssueReport = { navController.navigate("report_issue") }
                )
            }
            // Reuses WelcomeScreen straight at the route choice, without the intro. Both callbacks
            // only pop back to provisioning.
            composable("route_choice") {
                WelcomeScreen(
                    onGetStarted = { navController.popBackStack() },
                    skipIntro = true,
                    onBack = { navController.popBackStack() }
                )
            }
            // Configuracion del modo solo quiosco.
            composable("kiosk_only_setup") {
                // Like provisioning, completion only flips the toggle and lets the reload choose
                // the next destination.
                KioskOnlySetupScreen(
                    onNavigateBack = { navController.popBackStack() },
                    onSetupComplete = { setupRequiredAfterClear.value = !setupRequiredAfterClear.value }
                )
            }
            composable("setup") {
                SetupScreen(
                    onSetupComplete = {
                        navController.navigate("dashboard") {
                            // Removing setup makes dashboard the root, so Back from the dashboard
                            // cannot reopen setup.
                            popUpTo("setup") { inclusive = true }
                        }
                        // Con una eleccion de ruta pendiente, la pantalla de filtros
                        // abre tras el dashboard.
                        if (viewModel.hasPendingRouteChoice()) {
                            // Navigating after the dashboard is in place leaves the dashboard
                            // under firewall_tracks; the library also adds the firewall_graph
                            // entry, which the getBackStackEntry lookup in that route relies on.
                            navController.navigate("firewall_tracks")
                        }
                    }
                )
            }
            composable("dashboard") {
                // onClearSetupRequired flips the same toggle as provisioning, so it also reloads
                // the gate state.
                DashboardScreen(
                    onNavigateToSettings = { navController.navigate("settings") },
                    onOpenMiniStore = { navController.navigate("mini_store") },
                    onOpenExternalLogs = { navController.navigate("logs") },
                    onOpenNetFreeCerts = { navController.navigate("netfree_certificates_public") },
                    onOpenKioskManagement = { navController.navigate("kiosk_management") },
                    onClearSetupRequired = { setupRequiredAfterClear.value = !setupRequiredAfterClear.value }
                )
            }
            composable("settings") {
                // onNavigate passes the screen's route string through unchanged; a route not
                // registered in this NavHost makes navigate throw IllegalArgumentException.
                SettingsScreen(
                    onBack = { navController.popBackStack() },
                    onNavigate = { route -> navController.navigate(route) }
                )
            }
            composable("device_health") {
                DeviceHealthScreen(onNavigateBack = { navController.popBackStack() })
            }
            composable("change_password") {
                ChangePasswordScreen(onNavigateBack = { navController.popBackStack() })
            }
            composable("app_selection") { entry ->
                val openedFromUpdates = entry.savedStateHandle
                    .get<Boolean>(KEY_FROM_UPDATES_TAB) == true
                com.miratra.mdm.appblocker.ui.AppSelectionScreen(
                    onBack = { navController.popIfCurrent(entry) },
                    onNavigateToStore = {
                        if (navController.isCurrent(entry)) {
                            navController.navigate("mini_store") {
                                // Replacing app_selection with mini_store means repeated switching
                                // between the two swaps them instead of stacking copies.
                                popUpTo("app_selection") { inclusive = true }
                            }
                        }
                    },
                    onOpenHiddenApps = if (openedFromUpdates) {
                        {
                            if (navController.isCurrent(entry)) {
                                navController.navigate("mini_store") {
                                    popUpTo("app_selection") { inclusive = true }
                                }
                            }
                        }
                    } else {
                        null
                    }
                )
            }
            composable("app_schedule") { entry ->
                com.miratra.mdm.appblocker.schedule.ui.AppScheduleScreen(
                    onBack = { navController.popIfCurrent(entry) }
                )
            }
            composable("uninstall_protection") {
                com.miratra.mdm.ui.screens.uninstallprotection.UninstallProtectionScreen(
                    onNavigateBack = { navController.popBackStack() }
                )
            }
            composable("site_block") {
                com.miratra.mdm.ui.screens.siteblock.SiteBlockScreen(
                    onNavigateBack = { navController.popBackStack() }
                )
            }
            composable("secure_dns") {
                com.miratra.mdm.ui.screens.securedns.SecureDnsScreen(
                    onBack = { navController.popBackStack() }
                )
            }
            // The public variant passes allowRemove = false. The "netfree_certificates" route
            // below keeps the screen's default.
            composable("netfree_certificates_public") {
                NetfreeCertificatesScreen(
                    onNavigateBack = { navController.popBackStack() },
                    allowRemove = false
                )
            }
            composable("netfree_certificates") {
                NetfreeCertificatesScreen(
                    onNavigateBack = { navController.popBackStack() }
                )
            }
            // Both firewall screens obtain FirewallViewModel from the graph's back stack entry, so
            // they share one instance, which lives until firewall_graph is popped.
            navigation(
                route = "firewall_graph",
                startDestination = "firewall_overview"
            ) {
                composable("firewall_overview") { entry ->
                    val parentEntry = remember(entry) { navController.getBackStackEntry("firewall_graph") }
                    val vm = hiltViewModel<FirewallViewModel>(parentEntry)
                    FirewallScreen(
                        onBack = { navController.popBackStack() },
                        onConfigure = { navController.navigate("firewall_tracks") },
                        viewModel = vm
                    )
                }
                composable("firewall_tracks") { entry ->
                    val parentEntry = remember(entry) { navController.getBackStackEntry("firewall_graph") }
                    val vm = hiltViewModel<FirewallViewModel>(parentEntry)
                    FirewallTracksScreen(
                        onBack = { navController.popBackStack() },
                        onOpenStore = { navController.navigate("mini_store_play_login") },
                        viewModel = vm
                    )
                }
            }
            // Reached from firewall_tracks and from mini_store; Back simply pops to whichever
            // screen opened it.
            composable("mini_store_play_login") {
                PlayLoginScreen(
                    onBack = { navController.popBackStack() }
                )
            }
            // onBack uses popIfCurrent, and onManageHiddenApps returns early when this entry is no
            // longer on top.
            composable("mini_store") { entry ->
                MiniStoreScreen(
                    onBack = { navController.popIfCurrent(entry) },
                    onNavigateToPlayLogin = { navController.navigate("mini_store_play_login") },
                    onManageHiddenApps = path@{
                        if (!navController.isCurrent(entry)) return@path
                        navController.navigate("app_selection") {
                            // mini_store is replaced, so a loop of store, selection, store keeps
                            // only one of the two on the stack.
                            popUpTo("mini_store") { inclusive = true }
                        }
                        // After navigate returns, the current entry is the new app_selection
                        // entry, so the flag lands in that entry's savedStateHandle and not in the
                        // popped store's.
                        navController.currentBackStackEntry
                            ?.savedStateHandle
                            ?.set(KEY_FROM_UPDATES_TAB, true)
                    }
                )
            }
            composable("frp_settings") {
                FrpSettingsScreen(onNavigateBack = { navController.popBackStack() })
            }
            composable("logs") {
                LogsScreen(
                    onNavigateBack = { navController.popBackStack() },
                    onReportIssue = { navController.navigate("report_issue") }
                )
            }
            composable("report_issue") {
                ReportIssueScreen(
                    onNavigateBack = { navController.popBackStack() }
                )
            }
            composable("kiosk_management") {
                KioskManagementScreen(
                    onBack = {
                        if (isKioskMode) {
                            // NEW_TASK is set because the context may not be an Activity;
                            // CLEAR_TOP reuses an existing KioskActivity instance in the task
                            // rather than stacking another.
                            val intent = android.content.Intent(context, com.miratra.mdm.kiosk.ui.KioskActivity::class.java).apply {
                                flags = android.content.Intent.FLAG_ACTIVITY_NEW_TASK or android.content.Intent.FLAG_ACTIVITY_CLEAR_TOP
                            }
                            // runCatching catches any exception from startActivity, such as
                            // ActivityNotFoundException; on success this activity finishes if the
                            // context is one, and on failure the user is sent to dashboard with
                            // kiosk_management removed.
                            runCatching { context.startActivity(intent) }
                                .onSuccess {
                                    (context as? android.app.Activity)?.finish()
                                }
                                .onFailure {
                                    navController.navigate("dashboard") {
                                        popUpTo("kiosk_management") { inclusive = true }
                                    }
                                }
                        } else {
                            // Outside kiosk mode, Back is an ordinary pop.
                            navController.popBackStack()
                        }
                    },
                    isKioskMode = isKioskMode,
                    onOpenKioskAppSelection = { route -> navController.navigate(route) }
                )
            }
            composable("kiosk_app_selection") {
                KioskAppSelectionScreen(
                    onBack = { navController.popBackStack() }
                )
            }
        }
    } else {
        // Gate states without a start destination. For AwaitingUninstall, dismissing the dialog
        // calls the same deferPendingUninstall as the Later button, and both buttons are disabled
        // while isRequesting is true, which blocks duplicate requests.
        when (val currentState = state) {
            is NavigationGateState.NeedsRemovalChoice -> RemovalPolicyUpgradeDialog(
                state = currentState,
                onSelect = viewModel::selectRemovalOption,
                onConfirm = viewModel::confirmRemovalOption
            )
            // The empty dismiss handler means a dismiss request does nothing; the only way out is
            // Retry, which reruns load with the same override.
            NavigationGateState.RemovalPolicyUnavailable -> ModernDialog(
                onDismissRequest = {},
                title = stringResource(R.string.removal_upgrade_unavailable_title),
                icon = Icons.Default.Lock,
                iconColor = MaterialTheme.colorScheme.error,
                message = stringResource(R.string.removal_upgrade_unavailable_message),
                primaryAction = DialogAction(
                    text = stringResource(R.string.removal_upgrade_retry),
                    onClick = { viewModel.load(startDestinationOverride) }
                )
            )
            is NavigationGateState.AwaitingUninstall -> ModernDialog(
                onDismissRequest = viewModel::deferPendingUninstall,
                title = stringResource(R.string.removal_pending_uninstall_title),
                icon = Icons.Default.Lock,
                message = stringResource(R.string.removal_pending_uninstall_message),
                primaryAction = DialogAction(
                    text = stringResource(R.string.removal_pending_uninstall_action),
                    enabled = !currentState.isRequesting,
                    onClick = viewModel::completePendingUninstall
                ),
                secondaryAction = DialogAction(
                    text = stringResource(R.string.removal_pending_uninstall_later),
                    enabled = !currentState.isRequesting,
                    onClick = viewModel::deferPendingUninstall
                )
            )
            // Ready reaches this branch only when its start destination is null, so it shows the
            // same spinner as Checking.
            NavigationGateState.Checking, is NavigationGateState.Ready -> Box(
                modifier = Modifier.fillMaxSize(),
                contentAlignment = Alignment.Center
            ) {
                CircularProgressIndicator()
            }
        }
    }
}

/**
 * Stateless: the selection, submitting flag and error all come from state, and taps are reported
 * through onSelect. Confirm is enabled only when an option is selected and nothing is being
 * submitted. The empty dismiss handler means a dismiss request does nothing, so the user must
 * confirm a choice to leave.
 */
@Composable
private fun RemovalPolicyUpgradeDialog(
    state: NavigationGateState.NeedsRemovalChoice,
    onSelect: (RemovalPolicyOption) -> Unit,
    onConfirm: () -> Unit
) {
    ModernDialog(
        onDismissRequest = {},
        title = stringResource(R.string.removal_upgrade_title),
        icon = Icons.Default.Lock,
        message = stringResource(R.string.removal_upgrade_message),
        primaryAction = DialogAction(
            text = stringResource(R.string.removal_upgrade_confirm),
            enabled = state.selectedOption != null && !state.isSubmitting,
            onClick = onConfirm
        ),
        content = {
            RemovalPolicyOption.entries.forEach { option ->
                val label = when (option) {
                    // The when expression must cover every RemovalPolicyOption, so a new option
                    // will not compile until it has a label here; paid options format one shared
                    // string with their amount, e.g. PAID_150 passes 150.
                    RemovalPolicyOption.FREE -> stringResource(R.string.setup_removal_free)
                    RemovalPolicyOption.PAID_50 -> stringResource(R.string.setup_removal_paid, 50)
                    RemovalPolicyOption.PAID_100 -> stringResource(R.string.setup_removal_paid, 100)
                    RemovalPolicyOption.PAID_150 -> stringResource(R.string.setup_removal_paid, 150)
                    RemovalPolicyOption.PAID_200 -> stringResource(R.string.setup_removal_paid, 200)
                }
                // Drives both the radio state and the container colour, so exactly one row is
                // highlighted once a choice exists and none before it.
                val selected = state.selectedOption == option
                // The whole row and the radio button each call onSelect, and both are disabled
                // while submitting, so the choice cannot change mid-request.
                Surface(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(vertical = 3.dp)
                        .clickable(enabled = !state.isSubmitting) { onSelect(option) },
                    shape = MaterialTheme.shapes.medium,
                    color = if (selected) MaterialTheme.colorScheme.primaryContainer
                    else MaterialTheme.colorScheme.surfaceContainerLow
                ) {
                    Row(
                        modifier = Modifier.padding(horizontal = 12.dp, vertical = 8.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        RadioButton(
                            selected = selected,
                            onClick = { onSelect(option) },
                            enabled = !state.isSubmitting
                        )
                        Text(label, style = MaterialTheme.typography.bodyLarge)
                    }
                }
            }
            if (state.selectedOption != null && state.selectedOption != RemovalPolicyOption.FREE) {
                // Shown for any paid option, e.g. PAID_50; hidden for FREE and when nothing is
                // selected.
                Spacer(Modifier.height(8.dp))
                Text(
                    stringResource(R.string.setup_removal_paid_warning),
                    color = MaterialTheme.colorScheme.error,
                    style = MaterialTheme.typography.bodySmall
                )
            }
            state.errorMessageRes?.let { errorResId ->
                Spacer(Modifier.height(8.dp))
                // errorResId is a string resource id from the state, and the text is shown only
                // while it is non-null.
                Text(
                    stringResource(errorResId),
                    color = MaterialTheme.colorScheme.error,
                    style = MaterialTheme.typography.bodySmall
                )
            }
            if (state.isSubmitting) {
                Spacer(Modifier.height(12.dp))
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.Center
                ) {
                    // Shown under the options while submitting, alongside the disabled confirm
                    // button and option rows.
                    CircularProgressIndicator(modifier = Modifier.size(28.dp))
                }
            }
        }
    )
}
