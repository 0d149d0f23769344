package com.miratra.mdm.provisioning.adb

/**
 * Answer to a request for the classic ADB TCP channel.
 */
enum class ClassicChannelRequest {
    /** The TCP port property was set by this request. */
    ACCEPTED,

    /** A TCP port property was already set before the request. */
    ALREADY_DECLARED,

    /** The system did not let this app set the property. */
    REFUSED
}
