/*
 * Builds the click handler that stores the chosen app's package and then moves the wizard on to
 * the SITE step.
 */
package com.miratra.mdm.firewall.ui

import androidx.compose.runtime.MutableState

internal fun SimpleBlockSiteWizardSelectAction(
    app: FirewallAppItem,
    selectedPackage: MutableState<String?>,
    step: MutableState<SimpleWizardStep>
): () -> Unit = {
    selectedPackage.value = app.packageName
    step.value = SimpleWizardStep.SITE
}
