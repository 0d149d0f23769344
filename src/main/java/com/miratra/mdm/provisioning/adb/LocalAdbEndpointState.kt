package com.miratra.mdm.provisioning.adb

/**
 * Result of probing the localhost ADB port, telling a real daemon apart from other listeners.
 */
enum class LocalAdbEndpointState {
    /** The localhost TCP port did not accept a connection. */
    CLOSED,

    /** A real ADB daemon emitted AUTH instead of accepting the CNXN packet. */
    ADB_AUTH_REQUIRED,

    /** A real ADB daemon returned CNXN and is available in no-auth mode. */
    ADB_READY,

    /** Something accepted the connection, but it did not complete the ADB CNXN handshake. */
    OPEN_NON_ADB,
}
