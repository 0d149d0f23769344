/*
 * Checks that the uninstall protection screen's view model turns its switch into a device-policy
 * uninstall block for another installed package, and that it will not block the app's own package.
 * The test makes the app's admin device owner through Robolectric's DevicePolicyManager shadow and
 * adds a package to the package manager shadow. It then builds the model with the generated
 * factory over a real UninstallProtectionManager that shares the same DevicePolicyManager. Each
 * step hands settle the uiState it needs before the policy is read back with isUninstallBlocked.
 */
package com.miratra.mdm.ui.screens.uninstallprotection

import android.app.admin.DevicePolicyManager
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import com.miratra.mdm.MiraTraDeviceAdminReceiver
import com.miratra.mdm.security.UninstallProtectionManager
import com.miratra.mdm.settle
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class UninstallProtectionTest {

    private val context = RuntimeEnvironment.getApplication()
    private val dpm = context.getSystemService(DevicePolicyManager::class.java)!!
    private val admin = MiraTraDeviceAdminReceiver.getComponentName(context)

    @Test
    fun protectingAnAppBlocksItsUninstallButNeverTheAppsOwn() {
        // Device owner is set before the model and manager are built, so the admin is already
        // owner when the first block is asked for.
        shadowOf(dpm).setDeviceOwner(admin)
        shadowOf(context.packageManager).installPackage(
            PackageInfo().apply {
                packageName = APP
                applicationInfo = ApplicationInfo().apply { packageName = APP; sourceDir = "/data/app/$APP/base.apk" }
            },
        )
        val model = UninstallProtectionViewModel_Factory.newInstance(context, UninstallProtectionManager(context, dpm))
        // The package can only be switched once it appears in the model's app list.
        settle { model.uiState.value.apps.any { it.packageName == APP } }

        model.setProtected(APP, true)
        settle { model.uiState.value.apps.single { it.packageName == APP }.isProtected }
        assertTrue(dpm.isUninstallBlocked(admin, APP))

        // For the app's own package the model shows a message and the block stays off.
        model.setProtected(context.packageName, true)
        settle { model.uiState.value.message != null }
        assertFalse(dpm.isUninstallBlocked(admin, context.packageName))
    }

    private companion object {
        const val APP = "org.example.chat"
    }
}
