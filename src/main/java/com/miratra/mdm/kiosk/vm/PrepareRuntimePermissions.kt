package com.miratra.mdm.kiosk.vm

/**
 * Lets the network controller prepare the runtime permissions it needs.
 */
internal suspend fun KioskViewModel.prepareRuntimePermissions() {
    // Suspends until the controller finishes, so callers must run this from a coroutine.
    networkController.prepareRuntimePermissions()
}
