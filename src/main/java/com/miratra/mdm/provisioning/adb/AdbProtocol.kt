/*
 * Holds the constants for ADB provisioning: shell command strings that grant permissions and set
 * the device owner, message header and payload limits, command and auth-type codes, and the
 * connect payload. A lookup turns a command code back into its name, or "unknown" for any other
 * value.
 */
package com.miratra.mdm.provisioning.adb

/**
 * Hằng số và lệnh shell dùng với giao thức ADB.
 */
object AdbProtocol {
    const val DEVICE_OWNER_COMMAND =
        "dpm set-device-owner com.miratra.mdm/.MiraTraDeviceAdminReceiver"
    const val SETUP_GRANTS_COMMAND =
        "pm grant com.miratra.mdm android.permission.WRITE_SECURE_SETTINGS >/dev/null 2>&1; " +
            "appops set com.miratra.mdm 10008 allow >/dev/null 2>&1"
    const val SECURE_SETTINGS_GRANT_COMMAND =
        "pm grant com.miratra.mdm android.permission.WRITE_SECURE_SETTINGS >/dev/null 2>&1"
    const val XIAOMI_AUTOSTART_GRANT_COMMAND =
        "appops set com.miratra.mdm 10008 allow >/dev/null 2>&1"
    /**
     * The grants run first with their output discarded, then the device-owner command. The ';'
     * separators let dpm run even if a grant fails.
     */
    const val ACTIVATION_COMMAND =
        "$SETUP_GRANTS_COMMAND; $DEVICE_OWNER_COMMAND"
    const val HEADER_SIZE = 24
    const val VERSION = 0x01000001
    const val STLS_VERSION = 0x01000000
    const val MAX_PAYLOAD = 4096
    /**
     * MAX_ACCEPTED_PAYLOAD is 1024 * 1024 = 1,048,576 bytes, 256 times MAX_PAYLOAD.
     */
    const val MAX_ACCEPTED_PAYLOAD = 1024 * 1024

    const val CNXN = 0x4e584e43
    const val AUTH = 0x48545541
    const val OPEN = 0x4e45504f
    const val OKAY = 0x59414b4f
    const val CLSE = 0x45534c43
    const val WRTE = 0x45545257
    const val STLS = 0x534c5453

    const val AUTH_TYPE_TOKEN = 1
    const val AUTH_TYPE_SIGNATURE = 2
    const val AUTH_TYPE_RSA_PUBLIC_KEY = 3

    val EMPTY_PAYLOAD = ByteArray(0)
    /**
     * The string ends with a NUL character, so the encoded payload's length includes that
     * terminator byte.
     */
    val CONNECT_PAYLOAD = "host::features=shell_v2,cmd\u0000".toByteArray(Charsets.UTF_8)

    fun commandName(command: Int): String = when (command) {
        CNXN -> "CNXN"
        AUTH -> "AUTH"
        OPEN -> "OPEN"
        OKAY -> "OKAY"
        CLSE -> "CLSE"
        WRTE -> "WRTE"
        STLS -> "STLS"
        else -> "unknown"
    }
}
