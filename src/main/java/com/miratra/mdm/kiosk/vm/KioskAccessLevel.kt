package com.miratra.mdm.kiosk.vm

/**
 * Who has been granted access to the Kiosk pages.
 *
 * - [ADMIN] – full administrator access.
 * - [KIOSK_CODE] – access granted through the Kiosk code.
 */
enum class KioskAccessLevel { ADMIN, KIOSK_CODE }
