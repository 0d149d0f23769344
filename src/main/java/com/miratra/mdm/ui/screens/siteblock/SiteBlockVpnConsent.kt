/*
 * Starts VPN consent, reporting an existing grant straight to the view model.
 */
package com.miratra.mdm.ui.screens.siteblock

import android.content.Context
import android.content.Intent
import android.net.VpnService
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.result.ActivityResult
import com.miratra.mdm.utils.VpnConfigRestrictionGuard

fun requestVpnConsent(
    context: Context,
    viewModel: SiteBlockViewModel,
    consentLauncher: ManagedActivityResultLauncher<Intent, ActivityResult>,
) {
    val intent = VpnService.prepare(context)
    // Null means consent is already held; report success, skip the dialog.
    if (intent == null) {
        viewModel.onVpnConsentResult(true)
        return
    }
    // Runs only when the consent dialog will actually be launched.
    VpnConfigRestrictionGuard.lift(context)
    consentLauncher.launch(intent)
}
