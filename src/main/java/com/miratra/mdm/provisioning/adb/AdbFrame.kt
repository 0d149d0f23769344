package com.miratra.mdm.provisioning.adb

/** One ADB stream message after header and payload validation. */
class AdbFrame(
    val command: Int,
    val arg0: Int,
    val arg1: Int,
    val payload: ByteArray
)
