package com.miratra.mdm.utils.update

private const val TAG = "UpdateManager"

/**
 * Fixed file name for the downloaded update APK.
 */
private const val UPDATE_FILE_NAME = "switch_self_update.apk"

private const val INSTALL_SESSION_NAME = "base.apk"
