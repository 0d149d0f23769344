/*
 * Sealed set of update download states, so a when expression over them can be exhaustive.
 */
package com.miratra.mdm.utils.update

sealed class DownloadProgress {
    data class Downloading(val progress: Int) : DownloadProgress()
    object Installing : DownloadProgress()
    object Completed : DownloadProgress()
    data class Error(val message: String) : DownloadProgress()
}
