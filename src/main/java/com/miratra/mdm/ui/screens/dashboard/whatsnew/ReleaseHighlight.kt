/*
 * Holds one highlighted release line and whether it is marked preview.
 */
package com.miratra.mdm.ui.screens.dashboard.whatsnew

data class ReleaseHighlight(
    val text: String,
    val preview: Boolean = false
)
