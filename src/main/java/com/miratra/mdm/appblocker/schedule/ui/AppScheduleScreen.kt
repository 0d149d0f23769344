/*
 * Draws the app-schedule screen from one AppScheduleViewModel: its uiState flow is collected into
 * a snapshot, and every user action goes back as an AppScheduleEvent through a handler remembered
 * per view model. AppScheduleScreen picks one of five bodies (not supported, settings lock,
 * password needed, loading, rule list) and puts the password prompt, the rule editor and the
 * discard and delete confirmations over it, each only while its field in the state asks for it.
 * RuleList turns ui.rules into cards under a summary, and RuleEditor wraps RuleForm and the app
 * list in a dialog. pickTime converts between a minute of the day and the platform time picker's
 * hour and minute. Two lifecycle observers tie the view model to the app going to the background
 * and to this screen resuming.
 */
package com.miratra.mdm.appblocker.schedule.ui

import android.app.TimePickerDialog
import android.text.format.DateFormat
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Alarm
import androidx.compose.material.icons.filled.DeleteOutline
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.Schedule
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.AssistChip
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExtendedFloatingActionButton
import androidx.compose.material3.FilterChip
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.DialogProperties
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.lifecycle.compose.LocalLifecycleOwner
import com.miratra.mdm.R
import com.miratra.mdm.appblocker.schedule.AppSchedule
import com.miratra.mdm.appblocker.schedule.ScheduleDay
import com.miratra.mdm.ui.components.DialogAction
import com.miratra.mdm.ui.components.DialogPrimaryButton
import com.miratra.mdm.ui.components.DialogSecondaryButton
import com.miratra.mdm.ui.components.ModernDialog
import com.miratra.mdm.ui.components.ModernDialogFrame
import com.miratra.mdm.ui.components.PasswordPromptDialog
import com.miratra.mdm.ui.theme.BrandTopBar
import com.miratra.mdm.ui.theme.EmptyState
import com.miratra.mdm.ui.theme.ListRow
import com.miratra.mdm.ui.theme.ModernUi
import com.miratra.mdm.ui.theme.NoticeCard
import com.miratra.mdm.ui.theme.NoticeTone
import com.miratra.mdm.ui.theme.SectionLabel
import com.miratra.mdm.ui.theme.SoftCard
import com.miratra.mdm.ui.theme.activeColor
import com.miratra.mdm.ui.theme.modernFilterChipColors
import com.miratra.mdm.ui.theme.modernTextFieldColors

private typealias Singletons = `ComposableSingletons$AppScheduleScreenKt`

/**
 * The app schedules: behind the admin password (or the settings lock), the rules that suspend
 * chosen apps on chosen days and hours, and the editor of one rule.
 *
 * Every composable lambda of this file that reads nothing from outside is taken from
 * [Singletons], the class the compiler would otherwise generate under the same name.
 */
@Composable
fun AppScheduleScreen(
    onBack: () -> Unit,
    viewModel: AppScheduleViewModel = hiltViewModel(),
) {
    // Reads the current snapshot; each new value from the flow recomposes the screen with a new
    // ui, so nothing below keeps its own copy of the state.
    val ui = viewModel.uiState.collectAsState().value
    // Remembered against viewModel, so the handler passed down keeps one identity across
    // recompositions and is rebuilt only when the view model changes.
    val onEvent = remember(viewModel) { AppScheduleOnEventRef1(viewModel) }
    val snackbar = remember { SnackbarHostState() }

    // Keyed on the message text, so a different message restarts the effect. showSnackbar suspends
    // until the snackbar is dismissed or times out, and only then is ClearMessage sent, so a
    // message is never cleared before it was shown.
    LaunchedEffect(ui.message) {
        // The effect also runs with null, on first composition and after each clear, and then
        // stops here.
        val message = ui.message ?: return@LaunchedEffect
        snackbar.showSnackbar(message)
        onEvent(AppScheduleEvent.ClearMessage)
    }
    // Leaving the app relocks the screen.
    DisposableEffect(viewModel) {
        // ProcessLifecycleOwner sends ON_STOP only when the whole app leaves the foreground, not
        // when this screen alone is covered, so moving to another screen inside the app does not
        // call onBackgrounded.
        val processLifecycle = ProcessLifecycleOwner.get().lifecycle
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_STOP) viewModel.onBackgrounded()
        }
        processLifecycle.addObserver(observer)
        // The returned result is run when viewModel changes or the screen leaves composition; the
        // observer above sits on the process lifecycle, which lives longer than this screen.
        AppScheduleLifecycleObserverDisposable(processLifecycle, observer)
    }
    // Back from the exact-alarm settings, the permission is read again.
    val lifecycleOwner = LocalLifecycleOwner.current
    // Keyed on both the owner and the view model, so either one changing replaces the observer.
    // This observer follows the screen's own lifecycle, so ON_RESUME arrives on every return to
    // this screen, also from the system settings page.
    DisposableEffect(lifecycleOwner, viewModel) {
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_RESUME) viewModel.refreshExactAlarmPermission()
        }
        // Adding an observer to a lifecycle that is already resumed replays the events up to
        // ON_RESUME, so the permission is also read once as soon as the effect starts.
        lifecycleOwner.lifecycle.addObserver(observer)
        AppScheduleOwnerObserverDisposable(lifecycleOwner, observer)
    }

    Scaffold(
        topBar = { BrandTopBar(title = stringResource(R.string.app_schedule_title), onBack = onBack) },
        snackbarHost = { SnackbarHost(snackbar) },
        floatingActionButton = {
            if (ui.supported && ui.accessGranted && !ui.isLoading) {
                // The add-rule button exists only once the screen is usable: supported, unlocked
                // by password and done loading.
                ExtendedFloatingActionButton(
                    text = Singletons.`lambda$906696047`,
                    icon = Singletons.`lambda$1500184718`,
                    onClick = { onEvent(AppScheduleEvent.NewRule) },
                )
            }
        },
        containerColor = MaterialTheme.colorScheme.background,
    ) { padding ->
        val modifier = Modifier.fillMaxSize().padding(padding)
        // The order of the branches is their priority: not supported beats the settings lock, the
        // lock beats the password, and loading shows only after access is granted. For example,
        // supported, not locked, access granted and still loading gives the spinner.
        when {
            !ui.supported -> Column(modifier.padding(ModernUi.screenPadding)) {
                NoticeCard(
                    text = stringResource(R.string.app_schedule_not_supported),
                    tone = NoticeTone.WARNING,
                    icon = Icons.Default.Warning,
                )
            }
            ui.lockedBySettingsLock -> Column(modifier.padding(ModernUi.screenPadding)) {
                NoticeCard(
                    text = stringResource(R.string.settings_lock_area_schedules),
                    title = stringResource(R.string.settings_item_lock_settings),
                    icon = Icons.Default.Lock,
                )
            }
            // This branch's condition matches the password prompt's condition below (supported,
            // not locked, no access), so this card is always drawn with the prompt over it.
            !ui.accessGranted -> Column(modifier.padding(ModernUi.screenPadding)) {
                NoticeCard(text = stringResource(R.string.dialog_description_enter_password), icon = Icons.Default.Lock)
            }
            // Once loading ends, the else branch shows the rules; isLoading is never consulted
            // before access is granted.
            ui.isLoading -> Box(modifier, contentAlignment = Alignment.Center) { CircularProgressIndicator() }
            else -> RuleList(modifier, ui, onEvent)
        }
    }

    // Not shown under the settings lock, whose card already fills the body. The prompt stays up,
    // disabled while isAuthenticating, until accessGranted turns true.
    if (ui.supported && !ui.accessGranted && !ui.lockedBySettingsLock) {
        PasswordPromptDialog(
            errorMessage = ui.passwordError,
            onConfirm = { onEvent(AppScheduleEvent.SubmitPassword(it)) },
            // Without the password there is nothing to show, so the screen closes.
            onDismiss = onBack,
            enabled = !ui.isAuthenticating,
        )
    }
    // A non-null draft opens the editor; its event handler is a second one, also remembered per
    // view model like onEvent.
    ui.editor?.let { draft ->
        RuleEditor(ui, draft, remember(viewModel) { AppScheduleOnEventRef2(viewModel) })
    }
    // A tap outside or back and the Keep button all send DismissDiscard; only the destructive
    // button sends ConfirmDiscard.
    if (ui.discardPromptVisible) {
        ModernDialog(
            onDismissRequest = { onEvent(AppScheduleEvent.DismissDiscard) },
            title = stringResource(R.string.app_schedule_discard_title),
            icon = Icons.Default.Warning,
            message = stringResource(R.string.app_schedule_discard_message),
            primaryAction = DialogAction(
                text = stringResource(R.string.app_schedule_discard_confirm),
                destructive = true,
                onClick = { onEvent(AppScheduleEvent.ConfirmDiscard) },
            ),
            secondaryAction = DialogAction(
                text = stringResource(R.string.app_schedule_discard_keep),
                onClick = { onEvent(AppScheduleEvent.DismissDiscard) },
            ),
        )
    }
    // Neither button carries an id: ConfirmDelete and DismissDelete leave it to the view model to
    // act on the pendingDeleteId it holds.
    if (ui.pendingDeleteId != null) {
        ModernDialog(
            onDismissRequest = { onEvent(AppScheduleEvent.DismissDelete) },
            title = stringResource(R.string.app_schedule_delete_title),
            icon = Icons.Default.DeleteOutline,
            iconColor = MaterialTheme.colorScheme.error,
            message = stringResource(R.string.app_schedule_delete_message),
            primaryAction = DialogAction(
                text = stringResource(R.string.app_schedule_delete_confirm),
                destructive = true,
                onClick = { onEvent(AppScheduleEvent.ConfirmDelete) },
            ),
            secondaryAction = DialogAction(
                text = stringResource(R.string.dialog_button_cancel),
                onClick = { onEvent(AppScheduleEvent.DismissDelete) },
            ),
        )
    }
}

/** The summary, the exact-alarm notice when the permission is missing, and the rules. */
@Composable
private fun RuleList(modifier: Modifier, ui: AppScheduleUiState, onEvent: (AppScheduleEvent) -> Unit) {
    // Counts switched-on rules for the idle summary; the active count comes from activeRuleIds
    // instead, so a rule can be enabled without being active.
    val enabledCount = ui.rules.count { it.enabled }
    // The first matching case wins. With 3 rules enabled and 1 active, the active text gets 1;
    // with 3 enabled and none active, the idle text gets 3; with none enabled, the none text.
    val summary = when {
        ui.activeRuleIds.isNotEmpty() -> stringResource(R.string.app_schedule_summary_active, ui.activeRuleIds.size)
        enabledCount > 0 -> stringResource(R.string.app_schedule_summary_idle, enabledCount)
        else -> stringResource(R.string.app_schedule_summary_none)
    }
    // These strings and the painter are resolved once here and captured by the item lambdas below.
    val summaryTitle = stringResource(R.string.app_schedule_summary_title)
    val icon = painterResource(R.drawable.ic_app_schedule)
    val alarmTitle = stringResource(R.string.app_schedule_exact_alarm_title)
    val alarmText = stringResource(R.string.app_schedule_exact_alarm_description)
    val openPermission = stringResource(R.string.app_schedule_open_permission)
    val emptyTitle = stringResource(R.string.app_schedule_empty_title)
    val emptyMessage = stringResource(R.string.app_schedule_empty_message)
    val rules = ui.rules
    LazyColumn(
        modifier = modifier,
        contentPadding = ModernUi.screenPadding,
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        // The summary card is always the first item and turns to activeColor while any rule is
        // active.
        item {
            SoftCard(Modifier.fillMaxWidth()) {
                ListRow(
                    title = summaryTitle,
                    subtitle = summary,
                    painter = icon,
                    accentColor = if (ui.activeRuleIds.isNotEmpty()) activeColor else MaterialTheme.colorScheme.primary,
                )
            }
        }
        // The notice shows only while exact alarms are not allowed; after its button sends
        // OpenExactAlarmSettings, the resume observer in AppScheduleScreen reads the permission
        // again on return.
        if (!ui.exactAlarmAllowed) {
            item {
                NoticeCard(
                    text = alarmText,
                    tone = NoticeTone.WARNING,
                    title = alarmTitle,
                    icon = Icons.Default.Alarm,
                    actionContent = {
                        TextButton(onClick = { onEvent(AppScheduleEvent.OpenExactAlarmSettings) }) { Text(openPermission) }
                    },
                )
            }
        }
        // With no rules, the empty state takes the place of both the header item and the cards.
        if (rules.isEmpty()) {
            item { EmptyState(emptyTitle, icon = Icons.Default.Schedule, message = emptyMessage) }
        } else {
            // A fixed item placed above the rule cards, present only when there are rules.
            item(content = Singletons.`lambda$_581091755`)
            // The key selector maps each rule to its id, or to an empty string for a null id, so
            // cards follow rules by id rather than by position. Lazy list keys must be distinct,
            // so two rules may not share an id or both lack one.
            items(
                rules.size,
                key = RuleListKey({ it.id.orEmpty() }, rules),
                contentType = RuleListContentType(RuleListNoContentType, rules),
            ) { index -> RuleListItem(rules, ui, onEvent)(this, index) }
        }
    }
}

/**
 * The editor of one rule: name, days, time windows, on/off, and the apps it suspends. Apps that
 * another rule already covers carry a note.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun RuleEditor(ui: AppScheduleUiState, draft: ScheduleRuleDraft, onEvent: (AppScheduleEvent) -> Unit) {
    // A draft with a null id is a new rule; any id means an existing rule is being edited.
    val title = stringResource(if (draft.id == null) R.string.app_schedule_new_rule else R.string.app_schedule_edit_rule)
    val saveText = stringResource(R.string.app_schedule_save)
    val cancelText = stringResource(R.string.dialog_button_cancel)
    // Counts every selected package, also ones the current search hides from the list.
    val appsLabel = stringResource(R.string.app_schedule_apps_selected, draft.selectedPackages.size)
    // Packages used by every other rule, for the note on app rows. The draft's own rule is dropped
    // by id; with rules A {x, y} and B {y, z}, editing A gives {y, z}. For a new draft with a null
    // id, any stored rule with a null id is dropped as well.
    val elsewhere = ui.rules.filter { it.id != draft.id }.flatMapTo(mutableSetOf()) { it.packageNames }
    val apps = ui.displayedApps
    // Cancel and the dialog's dismiss request send the same CloseEditor event, so the view model
    // treats both the same way; outside taps are turned off below.
    ModernDialogFrame(
        onDismissRequest = { onEvent(AppScheduleEvent.CloseEditor) },
        title = { Text(title) },
        content = {
            LazyColumn(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                item { RuleForm(draft, ui.searchQuery, onEvent) }
                item { SectionLabel(appsLabel, Modifier.padding(start = 6.dp, top = 4.dp)) }
                // An empty app list shows one fixed item in place of the rows.
                if (apps.isEmpty()) {
                    item(content = Singletons.`lambda$_1553541077`)
                } else {
                    // App rows are keyed by package name; elsewhere goes to each row so it can
                    // mark apps another rule already covers.
                    items(
                        apps.size,
                        key = AppScheduleItemKey({ it.packageName }, apps),
                        contentType = AppScheduleItemContentType(AppScheduleItemNoKey, apps),
                    ) { index -> RuleEditorAppItem(apps, draft, onEvent, elsewhere)(this, index) }
                }
            }
        },
        primaryAction = {
            DialogPrimaryButton(onClick = { onEvent(AppScheduleEvent.Save) }, enabled = !ui.isSaving) {
                Text(saveText, fontWeight = FontWeight.Bold)
            }
        },
        secondaryAction = {
            DialogSecondaryButton(onClick = { onEvent(AppScheduleEvent.CloseEditor) }) { Text(cancelText) }
        },
        properties = DialogProperties(dismissOnClickOutside = false),
        scrollable = false,
    )
}

/** The rule's fields above its app list; the search field filters that list. */
@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun RuleForm(draft: ScheduleRuleDraft, searchQuery: String, onEvent: (AppScheduleEvent) -> Unit) {
    // Taken from composition because pickTime, called from click handlers, needs a Context to
    // build the platform dialog.
    val context = LocalContext.current
    val fieldShape = RoundedCornerShape(ModernUi.fieldCorner)
    Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
        // The field always shows draft.name, so typed text appears only after the view model has
        // applied NameChanged to the draft.
        OutlinedTextField(
            value = draft.name,
            onValueChange = { onEvent(AppScheduleEvent.NameChanged(it)) },
            modifier = Modifier.fillMaxWidth(),
            label = Singletons.`lambda$_202387802`,
            placeholder = Singletons.`lambda$1218402501`,
            singleLine = true,
            shape = fieldShape,
            colors = modernTextFieldColors(),
        )

        SectionLabel(stringResource(R.string.app_schedule_days), Modifier.padding(start = 6.dp))
        FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            // One chip per day in enum order, Sunday first; each tap sends ToggleDay, and the chip
            // is checked while the day is in selectedDays.
            ScheduleDay.entries.forEach { day ->
                val label = stringResource(day.labelRes)
                FilterChip(
                    selected = day in draft.selectedDays,
                    onClick = { onEvent(AppScheduleEvent.ToggleDay(day)) },
                    label = { Text(label) },
                    colors = modernFilterChipColors(),
                )
            }
        }
        // Each shortcut replaces the whole day set: all seven days, the WEEKDAYS set of Sunday to
        // Thursday, or none at all.
        FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            AssistChip(
                onClick = { onEvent(AppScheduleEvent.SetDays(ScheduleDay.entries.toSet())) },
                label = Singletons.`lambda$145608200`,
            )
            AssistChip(
                onClick = { onEvent(AppScheduleEvent.SetDays(ScheduleDay.WEEKDAYS)) },
                label = Singletons.`lambda$_1351592641`,
            )
            AssistChip(
                onClick = { onEvent(AppScheduleEvent.SetDays(emptySet())) },
                label = Singletons.`lambda$548130424`,
                leadingIcon = Singletons.`lambda$_1214256389`,
            )
        }

        SectionLabel(stringResource(R.string.app_schedule_hours), Modifier.padding(start = 6.dp))
        // Every row captures its index, so start, end and remove events name the window by its
        // position in draft.windows.
        draft.windows.forEachIndexed { index, window ->
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
                val start = stringResource(R.string.app_schedule_start)
                val end = stringResource(R.string.app_schedule_end)
                // The picker opens at the current start: for 1230 it opens at 20:30, and the
                // picked time comes back as a minute of the day in StartChanged.
                OutlinedButton(
                    onClick = { pickTime(context, window.startMinuteOfDay) { onEvent(AppScheduleEvent.StartChanged(index, it)) } },
                    modifier = Modifier.weight(1f),
                ) { Text("$start ${minuteText(window.startMinuteOfDay)}") }
                OutlinedButton(
                    onClick = { pickTime(context, window.endMinuteOfDay) { onEvent(AppScheduleEvent.EndChanged(index, it)) } },
                    modifier = Modifier.weight(1f),
                ) { Text("$end ${minuteText(window.endMinuteOfDay)}") }
                // The remove button is hidden while only one window is left, so this form cannot
                // remove a rule's last window.
                if (draft.windows.size > 1) {
                    IconButton(
                        onClick = { onEvent(AppScheduleEvent.RemoveWindow(index)) },
                        content = Singletons.`lambda$_2049002804`,
                    )
                }
            }
        }
        Text(
            stringResource(R.string.app_schedule_window_hint),
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
        // Add is offered only while there are fewer windows than AppSchedule.MAX_WINDOWS, so the
        // form cannot go past that count.
        if (draft.windows.size < AppSchedule.MAX_WINDOWS) {
            val addWindow = stringResource(R.string.app_schedule_add_window)
            TextButton(onClick = { onEvent(AppScheduleEvent.AddWindow) }) { Text(addWindow) }
        }

        Row(verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f)) {
                Text(stringResource(R.string.app_schedule_enabled), style = MaterialTheme.typography.titleSmall)
                Text(
                    stringResource(R.string.app_schedule_enabled_description),
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
            // The checked state follows draft.enabled; flipping it only sends EnabledChanged.
            Switch(checked = draft.enabled, onCheckedChange = { onEvent(AppScheduleEvent.EnabledChanged(it)) })
        }

        // The query comes from ui.searchQuery, not from the draft, so it is not stored with the
        // rule.
        OutlinedTextField(
            value = searchQuery,
            onValueChange = { onEvent(AppScheduleEvent.SearchChanged(it)) },
            modifier = Modifier.fillMaxWidth(),
            label = Singletons.`lambda$631370069`,
            leadingIcon = Singletons.`lambda$400107350`,
            singleLine = true,
            shape = fieldShape,
            colors = modernTextFieldColors(),
        )
    }
}

/** Opens the platform's time picker at [minuteOfDay] and hands back the picked minute of the day. */
private fun pickTime(context: android.content.Context, minuteOfDay: Int, onPicked: (Int) -> Unit) {
    // Splits the minute of the day into hour and minute (1230 gives 20 and 30) and joins the
    // picked pair back as hour * 60 + minute; the clock style follows the device's 24-hour
    // setting.
    TimePickerDialog(
        context,
        { _, hour, minute -> onPicked(hour * 60 + minute) },
        minuteOfDay / 60,
        minuteOfDay % 60,
        DateFormat.is24HourFormat(context),
    ).show()
}
