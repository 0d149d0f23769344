/*
 * Holds fixed composable lambdas for the site block screen, each created once and shared as a
 * static field; the scoped receivers limit where each may be placed.
 */
package com.miratra.mdm.ui.screens.siteblock

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.miratra.mdm.R

object ComposableSingletonsSiteBlockScreenKt {

  /**
   * Label is resolved from resources at composition, so it tracks locale.
   */
  @JvmField
  val refreshIcon: @Composable () -> Unit =
      @Composable
      {
        Icon(
            imageVector = Icons.Default.Refresh,
            contentDescription = stringResource(id = R.string.site_block_refresh_lists)
        )
      }

  /**
   * Categories section header; title and subtitle come from string resources.
   */
  @JvmField
  val sectionHeaderItem: @Composable LazyItemScope.() -> Unit =
      @Composable {
        SectionHeader(
            title = stringResource(id = R.string.site_block_section_categories),
            description = stringResource(id = R.string.site_block_section_categories_subtitle)
        )
      }

  /**
   * Lazy list item rendering LimitsCard with no arguments.
   */
  @JvmField
  val limitsCardItem: @Composable LazyItemScope.() -> Unit =
      @Composable {
        LimitsCard()
      }

  /**
   * Null description hides this decorative icon from screen readers; fixed 20 dp, white tint.
   */
  @JvmField
  val infoIconChip: @Composable BoxScope.() -> Unit =
      @Composable {
        Icon(
            imageVector = Icons.Default.Info,
            contentDescription = null,
            modifier = Modifier.size(20.dp),
            tint = Color.White
        )
      }
}
