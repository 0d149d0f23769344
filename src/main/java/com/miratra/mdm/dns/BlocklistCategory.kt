/*
 * Pairs a category id and its string-resource label and description with its BlocklistSource.
 */
package com.miratra.mdm.dns

import androidx.annotation.StringRes

data class BlocklistCategory(
    val id: String,
    @StringRes val labelRes: Int,
    @StringRes val descriptionRes: Int,
    val source: BlocklistSource,
)
