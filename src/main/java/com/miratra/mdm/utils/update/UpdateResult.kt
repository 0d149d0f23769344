package com.miratra.mdm.utils.update

/**
 * Outcome of [UpdateManager.checkForUpdate]. [Failure.message] is ready to show to the user.
 */
sealed class UpdateResult {
    data class UpdateAvailable(val info: UpdateInfo) : UpdateResult()
    object NoUpdate : UpdateResult()
    data class Failure(val message: String) : UpdateResult()
}
