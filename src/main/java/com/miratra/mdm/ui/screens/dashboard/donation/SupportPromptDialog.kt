/*
 * Shows the support prompt only while SupportPromptViewModel's isDue flow is true, and asks it to
 * refresh when first composed. A local flag switches the dialog between two stages: the message
 * with Support and Later, and a list of snooze periods. The Never button appears in both stages.
 * Support tells the prompt model first and then opens the donation form.
 */
package com.miratra.mdm.ui.screens.dashboard.donation

import androidx.compose.foundation.layout.Column
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.res.stringResource
import com.miratra.mdm.R
import com.miratra.mdm.donation.SupportPromptSnooze
import com.miratra.mdm.ui.components.DialogPrimaryButton
import com.miratra.mdm.ui.components.DialogSecondaryButton
import com.miratra.mdm.ui.components.ModernDialogFrame
import com.miratra.mdm.ui.theme.SecondaryButton

/**
 * The "support us" prompt while [viewModel] says it is due: Support opens the donation form,
 * Later asks when to ask again, and Never stops the prompts.
 */
@Composable
fun SupportPromptDialog(viewModel: SupportPromptViewModel, donationViewModel: DonationViewModel) {
    val isDue by viewModel.isDue.collectAsState()
    // refresh runs once each time this composable enters composition.
    LaunchedEffect(Unit) { viewModel.refresh() }
    // The early return keeps the onShown effect and the choosingWhen state out of composition
    // while the prompt is not due. Each time isDue turns true, onShown runs again and the dialog
    // starts back on the message.
    if (!isDue) return
    LaunchedEffect(Unit) { viewModel.onShown() }
    var choosingWhen by remember { mutableStateOf(false) }
    // Dismissing by back or an outside tap goes to onDismissed in either stage.
    ModernDialogFrame(
        onDismissRequest = viewModel::onDismissed,
        icon = thanksIconChip,
        title = {
            Text(stringResource(if (choosingWhen) R.string.support_prompt_when_title else R.string.support_prompt_title))
        },
        content = {
            Column {
                if (choosingWhen) {
                    SnoozeChoice(R.string.support_prompt_in_week) { viewModel.onSnoozed(SupportPromptSnooze.WEEK) }
                    SnoozeChoice(R.string.support_prompt_in_month) { viewModel.onSnoozed(SupportPromptSnooze.MONTH) }
                    SnoozeChoice(R.string.support_prompt_in_two_months) { viewModel.onSnoozed(SupportPromptSnooze.TWO_MONTHS) }
                } else {
                    Text(stringResource(R.string.support_prompt_message))
                }
                TextButton(onClick = { viewModel.onSnoozed(SupportPromptSnooze.NEVER) }, content = neverButtonContent)
            }
        },
        primaryAction = if (choosingWhen) null else {
            {
                DialogPrimaryButton(
                    onClick = {
                        viewModel.onSupportChosen()
                        donationViewModel.openForm()
                    },
                    content = supportPromptSupport,
                )
            }
        },
        secondaryAction = if (choosingWhen) null else {
            { DialogSecondaryButton(onClick = { choosingWhen = true }, content = supportPromptLater) }
        },
    )
}

/**
 * label is a string resource id, resolved on each composition.
 */
@Composable
private fun SnoozeChoice(label: Int, onClick: () -> Unit) {
    SecondaryButton(text = stringResource(label), onClick = onClick)
}
