package com.miratra.mdm.ministore.install

/**
 * Thrown when an update cannot be applied because it is incompatible with
 * this device.
 */
class UpdateIncompatibleWithDeviceException(
    message: String,
    cause: Throwable? = null,
) : IllegalStateException(message, cause)
