/*
 * Tells a plain network failure apart from a redirect carrying a host.
 */
package com.miratra.mdm.kiosk.ui

internal sealed interface SiteFailure {
    object Network : SiteFailure
    data class Redirect(val host: String) : SiteFailure
}
