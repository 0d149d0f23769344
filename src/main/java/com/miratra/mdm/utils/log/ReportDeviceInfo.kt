/*
 * Holds the app version and device identity for one report.
 */
package com.miratra.mdm.utils.log

data class ReportDeviceInfo(
    val appVersionName: String,
    val appVersionCode: Int,
    val manufacturer: String,
    val model: String,
    val androidRelease: String,
    val sdkInt: Int,
) {
    /**
     * Trim drops the joining space when either part is empty.
     */
    val deviceLabel: String
        get() = "$manufacturer $model".trim()
}
