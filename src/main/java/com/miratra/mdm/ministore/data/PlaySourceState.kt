/*
 * Lists the three states of the Play source: signed out, checked or failed.
 */
package com.miratra.mdm.ministore.data

enum class PlaySourceState {
    SIGNED_OUT,
    CHECKED,
    FAILED,
}
