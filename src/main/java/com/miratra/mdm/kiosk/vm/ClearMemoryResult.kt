package com.miratra.mdm.kiosk.vm

import com.miratra.mdm.kiosk.utils.KioskMemoryCleaner

/**
 * Runs the [KioskMemoryCleaner] and returns its result.
 */
internal suspend fun KioskViewModel.clearMemoryResult(): KioskMemoryCleaner.Result = memoryCleaner.clear()
