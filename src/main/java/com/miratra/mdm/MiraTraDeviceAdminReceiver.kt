/*
 * Passes two device-admin callbacks on to other objects. Completion of profile provisioning goes
 * to DeviceOwnerProvisioningBootstrap, and each added user goes to SecondaryUserGuard. The
 * companion builds the ComponentName that DevicePolicyManager calls take as the admin.
 */
package com.miratra.mdm

import android.app.admin.DeviceAdminReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.UserHandle
import com.miratra.mdm.provisioning.DeviceOwnerProvisioningBootstrap
import com.miratra.mdm.security.SecondaryUserGuard

/**
 * The app's device admin: `dpm set-device-owner com.miratra.mdm/.MiraTraDeviceAdminReceiver` names it.
 */
class MiraTraDeviceAdminReceiver : DeviceAdminReceiver() {

    override fun onProfileProvisioningComplete(context: Context, intent: Intent) {
        DeviceOwnerProvisioningBootstrap.apply(context)
    }

    override fun onUserAdded(context: Context, intent: Intent, addedUser: UserHandle) {
        SecondaryUserGuard.onUserAdded(context, addedUser)
    }

    companion object {
        /**
         * AppBlockerViewModel passes this name as the admin in every hide, unhide and suspend
         * call.
         */
        fun getComponentName(context: Context): ComponentName =
            ComponentName(context.applicationContext, MiraTraDeviceAdminReceiver::class.java)
    }
}
