/*
 * Holds an app's display name together with its package name.
 */
package com.miratra.mdm.kiosk.ui

data class LauncherInfo(val appName: String, val packageName: String)
