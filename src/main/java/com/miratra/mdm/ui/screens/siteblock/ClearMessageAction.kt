/*
 * Returns a callback clearing the view model's message when invoked.
 */
package com.miratra.mdm.ui.screens.siteblock

fun clearMessageAction(viewModel: SiteBlockViewModel): () -> Unit = {
    viewModel.clearMessage()
}
