/*
 * Key selector for the app list: maps an AppInfo to its package name.
 */
package com.miratra.mdm.appblocker.ui

import com.miratra.mdm.appblocker.AppInfo

internal object PackageNameSelector : Function1<AppInfo, String> {
    override fun invoke(appInfo: AppInfo): String {
        return appInfo.packageName
    }
}
