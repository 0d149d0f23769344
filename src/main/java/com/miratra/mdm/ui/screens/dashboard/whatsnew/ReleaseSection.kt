/*
 * Groups a titled list of change lines within one release note.
 */
package com.miratra.mdm.ui.screens.dashboard.whatsnew

data class ReleaseSection(val title: String, val changes: List<String>)
