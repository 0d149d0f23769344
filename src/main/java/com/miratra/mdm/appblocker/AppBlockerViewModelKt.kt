@file:JvmName("AppBlockerViewModelKt")

package com.miratra.mdm.appblocker

/**
 * Same value as the literal chunk size used in loadInstalledApps.
 */
private const val APP_LOAD_CHUNK = 40

/**
 * Engellenemeyen/askıya alınamayan kritik sistem paketleri.
 *
 * Bu liste `CriticalSystemPackages.ALL` üzerinden referans edilir.
 */
private val CRITICAL_SYSTEM_PACKAGES: Set<String> = CriticalSystemPackages.ALL

/**
 * Same package name that loadInstalledApps filters out.
 */
private const val OWN_PACKAGE = "com.miratra.mdm"
private const val TAG = "AppBlockerViewModel"
