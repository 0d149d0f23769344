/*
 * Renders one website tile in a lazy grid: the index selects a domain string, and clicking the
 * tile stores that domain in openedWebsite.
 */
package com.miratra.mdm.kiosk.ui

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

class WebsiteGridItem(
    private val items: List<String>,
    private val openedWebsite: MutableState<String?>,
) {
    @Composable
    fun LazyGridItemScope.Content(index: Int) {
        val domain = items[index]
        WebsiteCard(domain, { openedWebsite.value = domain })
    }
}
