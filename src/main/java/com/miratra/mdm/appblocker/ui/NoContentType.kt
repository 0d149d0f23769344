/*
 * Content-type selector that returns null for every app, so no item gets a distinct type.
 */
package com.miratra.mdm.appblocker.ui

import com.miratra.mdm.appblocker.AppInfo

internal object NoContentType : (AppInfo) -> Any? {
    override fun invoke(app: AppInfo): Any? {
        return null
    }
}
