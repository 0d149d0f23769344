/*
 * Returns a callback forwarding its Boolean argument straight to setFilterEnabled.
 */
package com.miratra.mdm.ui.screens.siteblock

fun setFilterEnabledAction(viewModel: SiteBlockViewModel): (Boolean) -> Unit = { enabled ->
    viewModel.setFilterEnabled(enabled)
}
