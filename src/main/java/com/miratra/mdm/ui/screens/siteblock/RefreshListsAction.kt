/*
 * Returns a callback that triggers the view model's list refresh.
 */
package com.miratra.mdm.ui.screens.siteblock

fun refreshListsAction(viewModel: SiteBlockViewModel): () -> Unit = {
    viewModel.refreshLists()
}
