package com.miratra.mdm.routes.model

/**
 * Defaults make an app pre-checked and not operator-added.
 */
data class EmbeddedRouteApp(
    val packageName: String,
    val label: String,
    /** Pre-checked in the picker. */
    val defaultOn: Boolean = true,
    /** True when this app was added by an operator. */
    val addedByOperator: Boolean = false
)
