/*
 * Describes one release and derives its label, change list and headline.
 */
package com.miratra.mdm.ui.screens.dashboard.whatsnew

data class ReleaseNote(
    val versionCode: Int,
    val versionName: String,
    val sections: List<ReleaseSection>,
    val summary: String? = null,
    val displayVersionName: String? = null,
    val highlight: ReleaseHighlight? = null
) {
    val versionLabel: String
        get() = displayVersionName ?: versionName

    /**
     * Highlight text, if present, comes before all section changes, which keep their section
     * order.
     */
    val changes: List<String>
        get() = (listOfNotNull(highlight?.text) + sections.flatMap { it.changes })

    /**
     * Summary wins; otherwise the first change, or null when there are none.
     */
    val headline: String?
        get() = summary ?: changes.firstOrNull()
}
