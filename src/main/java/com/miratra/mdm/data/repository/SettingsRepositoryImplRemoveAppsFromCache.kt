/*
 * Deletes the listed packages from the blocked-app cache; an empty list skips the DAO call.
 */
package com.miratra.mdm.data.repository

internal suspend fun SettingsRepositoryImpl.removeAppsFromCache(packageNames: List<String>) {
    if (packageNames.isEmpty()) return
    blockedAppCacheDao.deleteByPackageNames(packageNames)
}
