/*
 * Holds one app's editor row state; selection defaults to on, and installed status is derived from
 * presence.
 */
package com.miratra.mdm.routes.ui

import android.graphics.drawable.Drawable
import com.miratra.mdm.routes.domain.RouteAppPresence

data class RouteAppState(
        val packageName: String,
        val label: String,
        val presence: RouteAppPresence,
        val icon: Drawable?,
        val selected: Boolean = true,
        /** User explicitly added it in the editor. */
        val addedByOperator: Boolean = false
) {
    /**
     * True only for PRESENT; every other presence reads as not installed.
     */
    val installed: Boolean
        get() = presence == RouteAppPresence.PRESENT
}
