/*
 * Lists the update dialog's modes, set by the update check and collectors.
 */
package com.miratra.mdm.ui.screens.dashboard

enum class UpdateDialogState {
    HIDDEN,
    SHOW_INFO,
    DOWNLOADING,
    ERROR
}
