/*
 * Checks that the platform's admin policy compliance intent, limited to this package, resolves to
 * exactly one activity, PolicyComplianceActivity. It also checks that the activity answers
 * RESULT_OK once the shadow reports the app's receiver as both device owner and active admin.
 */
package com.miratra.mdm.provisioning

import android.app.Activity
import android.app.admin.DevicePolicyManager
import android.content.Intent
import com.miratra.mdm.MiraTraDeviceAdminReceiver
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PolicyComplianceActivityTest {

    @Test
    fun thePlatformsComplianceStepResolvesHereAndAnswersOkOnceTheAppIsDeviceOwner() {
        val context = RuntimeEnvironment.getApplication()
        val intent = Intent(DevicePolicyManager.ACTION_ADMIN_POLICY_COMPLIANCE).setPackage(context.packageName)
        // single throws if no activity or more than one in this package answers the intent.
        val resolved = context.packageManager.queryIntentActivities(intent, 0).single().activityInfo.name
        assertEquals(PolicyComplianceActivity::class.java.name, resolved)

        val admin = MiraTraDeviceAdminReceiver.getComponentName(context)
        shadowOf(context.getSystemService(DevicePolicyManager::class.java)).apply {
            setDeviceOwner(admin)
            setActiveAdmin(admin)
        }
        // setup drives the activity through create, start and resume, so any result it sets on
        // launch is in place when read below.
        val activity = Robolectric.buildActivity(PolicyComplianceActivity::class.java, intent).setup().get()
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
    }
}
