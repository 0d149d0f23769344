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
    const val ACTIVATION_COMMAND =
        "$SETUP_GRANTS_COMMAND; $DEVICE_OWNER_COMMAND"
    const val HEADER_SIZE = 24
    const val VERSION = 0x01000001
    const val STLS_VERSION = 0x01000000
    const val MAX_DATA = 4096
    const val MAX_ACCEPTED_PAYLOAD = 1024 * 1024

    const val A_CNXN = 0x4e584e43
    const val A_AUTH = 0x48545541
    const val A_OPEN = 0x4e45504f
    const val A_OKAY = 0x59414b4f
    const val A_CLSE = 0x45534c43
    const val A_WRTE = 0x45545257
    const val A_STLS = 0x534c5453

    const val AUTH_TOKEN = 1
    const val AUTH_SIGNATURE = 2
    const val AUTH_RSAPUBLICKEY = 3

    val EMPTY_PAYLOAD = ByteArray(0)
    val CONNECT_PAYLOAD = "host::features=shell_v2,cmd\u0000".toByteArray(Charsets.UTF_8)

    fun commandName(command: Int): String = when (command) {
        A_CNXN -> "CNXN"
        A_AUTH -> "AUTH"
        A_OPEN -> "OPEN"
        A_OKAY -> "OKAY"
        A_CLSE -> "CLSE"
        A_WRTE -> "WRTE"
        A_STLS -> "STLS"
        else -> "unknown"
    }
}
