/*
 * Returns a callback forwarding each given domain to removeCustomDomain unchanged.
 */
package com.miratra.mdm.ui.screens.siteblock

fun removeCustomDomainAction(viewModel: SiteBlockViewModel): (String) -> Unit = { domain ->
    viewModel.removeCustomDomain(domain)
}
