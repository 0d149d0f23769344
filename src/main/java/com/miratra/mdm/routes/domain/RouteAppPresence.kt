package com.miratra.mdm.routes.domain

/**
 * How an org app stands on the device.
 */
enum class RouteAppPresence {
    /** Present on the device. */
    PRESENT,

    /** Only a placeholder is installed. */
    PLACEHOLDER_INSTALLED,

    /** Absent, but it can be restored from the image. */
    RESTORABLE_FROM_IMAGE,

    /** Absent and with no image to restore from. */
    ABSENT
}
