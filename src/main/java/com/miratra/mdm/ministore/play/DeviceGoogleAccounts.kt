package com.miratra.mdm.ministore.play

import android.accounts.AccountManager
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
    /** The names (emails) of the com.google accounts the app can see, in AccountManager's order. */
    fun accounts(): List<String> =
        AccountManager.get(context).getAccountsByType(GOOGLE_ACCOUNT_TYPE).map { it.name }

    /** The first Google account, or null when there is none. */
    fun primaryAccount(): String? = accounts().firstOrNull()

    private companion object {
        const val GOOGLE_ACCOUNT_TYPE = "com.google"
    }
}
