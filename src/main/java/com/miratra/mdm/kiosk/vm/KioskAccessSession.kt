package com.miratra.mdm.kiosk.vm

import javax.inject.Inject
import javax.inject.Singleton

/**
 * Per-session record of who has unlocked the Kiosk pages.
 *
 * - Held in memory only, so it starts as [KioskAccessLevel.ADMIN] in every new process.
 * - [reset] returns it to [KioskAccessLevel.ADMIN].
 */
@Singleton
class KioskAccessSession @Inject constructor() {
    @Volatile var level: KioskAccessLevel = KioskAccessLevel.ADMIN
        private set

    fun grant(level: KioskAccessLevel) {
        this.level = level
    }

    fun reset() {
        this.level = KioskAccessLevel.ADMIN
    }
}
