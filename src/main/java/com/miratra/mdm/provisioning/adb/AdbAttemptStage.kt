/*
 * Lists the stages of an ADB attempt, each carrying a short text code.
 */
package com.miratra.mdm.provisioning.adb

enum class AdbAttemptStage(val code: String) {
    CONNECT("CONNECT"),
    CNXN_SENT("CNXN"),
    AUTH_SIGNED("SIG"),
    KEY_SENT("KEY"),
    TLS("TLS"),
    SHELL("SHELL")
}
