package com.miratra.mdm.appblocker.ui

import com.miratra.mdm.appblocker.AppInfo

/**
 * Package names serve as list keys, so they must be unique per list.
 */
internal object PackageNameSelector : (AppInfo) -> String {
    override fun invoke(app: AppInfo): String {
        return app.packageName
    }
}
