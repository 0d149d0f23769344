package com.miratra.mdm.ministore.play

import android.app.admin.DevicePolicyManager
import android.content.Context
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton

/** The Google accounts on the device. */
@Singleton
class DeviceGoogleAccounts @Inject constructor(
    @ApplicationContext private val context: Context,
    private val dpm: DevicePolicyManager,
) {
    fun accounts(): List<String> = TODO("store issue: H-A")

    fun primaryAccount(): String? = TODO("store issue: H-A")
}
