/*
 * Holds preset behavior flags; each may be null, true or false, and defaults to null.
 */
package com.miratra.mdm.data.model

data class PresetBehavior(
    val toggleOnStart: Boolean? = null,
    val useCheckbox: Boolean? = null,
    val allUpdatesDisabled: Boolean? = null,
    val showBootToast: Boolean? = null,
    val blockSystemUpdateApps: Boolean? = null
)
