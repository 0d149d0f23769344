/*
 * Checks that the ADB device-owner command names the same admin receiver the app reports, and that
 * the manifest declares that receiver with the bind-device-admin permission and the device_admin
 * policy XML.
 */
package com.miratra.mdm

import android.Manifest
import android.app.admin.DeviceAdminReceiver
import android.content.ComponentName
import android.content.pm.PackageManager
import com.miratra.mdm.provisioning.adb.AdbProtocol
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class DeviceAdminReceiverTest {

    @Test
    fun theAdbDeviceOwnerCommandNamesTheDeclaredAdminReceiver() {
        val context = RuntimeEnvironment.getApplication()
        // The component is the text after the command's last space, in package/class form;
        // unflattenFromString returns null otherwise and the !! then fails the test.
        val named = ComponentName.unflattenFromString(AdbProtocol.DEVICE_OWNER_COMMAND.substringAfterLast(' '))!!
        assertEquals(MiraTraDeviceAdminReceiver.getComponentName(context), named)

        val info = context.packageManager.getReceiverInfo(named, PackageManager.GET_META_DATA)
        assertEquals(Manifest.permission.BIND_DEVICE_ADMIN, info.permission)
        assertEquals(R.xml.device_admin, info.metaData.getInt(DeviceAdminReceiver.DEVICE_ADMIN_META_DATA))
    }
}
