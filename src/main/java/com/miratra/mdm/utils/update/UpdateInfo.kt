/*
 * Carries one update-feed entry: version, changelog, absolute download address, and the expected
 * APK size and SHA-256 that the download must match.
 */
package com.miratra.mdm.utils.update

data class UpdateInfo(
    val versionCode: Long,
    val versionName: String,
    val changelog: String,
    val downloadUrl: String,
    val apkSize: Long,
    val apkSha256: String,
)
