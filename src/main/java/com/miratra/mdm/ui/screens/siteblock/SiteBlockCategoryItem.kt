/*
 * Holds one blocklist category with its enabled, count and download state.
 */
package com.miratra.mdm.ui.screens.siteblock

import com.miratra.mdm.dns.BlocklistCategory

data class SiteBlockCategoryItem(
    val category: BlocklistCategory,
    val enabled: Boolean,
    val entryCount: Int,
    val isDownloaded: Boolean,
)
