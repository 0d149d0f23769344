/*
 * Tests the Netfree certificate screen against a DevicePolicyManager shadow that records installed
 * CA certificates. The install test drives NetfreeCertificatesViewModel through install and then
 * remove, reads each certificate's DER through NetfreeCertificateManager, and checks the shadow's
 * store directly. The UI test composes NetfreeCertificatesScreen with removal disallowed and scans
 * the composed text for every certificate label and the two action strings. Each test instance
 * first makes the app's admin receiver device owner.
 */
package com.miratra.mdm.ui.screens.netfreecert

import android.app.admin.DevicePolicyManager
import android.content.ComponentName
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import com.miratra.mdm.MiraTraDeviceAdminReceiver
import com.miratra.mdm.R
import com.miratra.mdm.security.NetfreeCertificateManager
import com.miratra.mdm.settle
import com.miratra.mdm.ui.composedNodes
import com.miratra.mdm.ui.runQueuedComposeWork
import com.miratra.mdm.ui.text
import com.miratra.mdm.ui.theme.MiraTraTheme
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowDevicePolicyManager

/** Robolectric's DevicePolicyManager keeps no CA certificates; this one keeps the DER of each installed one. */
@Implements(DevicePolicyManager::class)
class CaCertShadowDevicePolicyManager : ShadowDevicePolicyManager() {
    /**
     * Holds copies of the DER bytes, which are compared by content because ByteArray equality is
     * by reference.
     */
    private val installed = mutableListOf<ByteArray>()

    @Implementation
    fun installCaCert(admin: ComponentName?, certBuffer: ByteArray): Boolean {
        // Installing the same bytes twice keeps one entry, and the call reports success either
        // way.
        if (!hasCaCertInstalled(admin, certBuffer)) installed += certBuffer.clone()
        return true
    }

    @Implementation
    fun uninstallCaCert(admin: ComponentName?, certBuffer: ByteArray) {
        // Removes every entry with equal content; removing bytes that were never installed changes
        // nothing.
        installed.removeAll { it.contentEquals(certBuffer) }
    }

    @Implementation
    fun hasCaCertInstalled(admin: ComponentName?, certBuffer: ByteArray): Boolean = installed.any { it.contentEquals(certBuffer) }
}

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [CaCertShadowDevicePolicyManager::class])
class NetfreeCertificatesTest {

    private val context = RuntimeEnvironment.getApplication()
    private val dpm = context.getSystemService(DevicePolicyManager::class.java)!!
    private val manager = NetfreeCertificateManager(context, dpm)

    init {
        // Set in init, so the owner is in place before any test builds a view model or manager
        // call runs.
        shadowOf(dpm).setDeviceOwner(MiraTraDeviceAdminReceiver.getComponentName(context))
    }

    @After
    fun close() = runQueuedComposeWork()

    @Test
    fun installPutsEveryCertificateInTheDeviceStoreAndRemoveTakesThemOut() {
        val model = NetfreeCertificatesViewModel_Factory.newInstance(context, manager)
        // Waits for the certificate rows to load before installing.
        settle { model.uiState.value.rows.isNotEmpty() }
        model.install()
        // isBusy is checked as well, so the assertions do not run while the install pass is still
        // going.
        settle { model.uiState.value.allInstalled && !model.uiState.value.isBusy }

        // readDer may return null; the size check proves every certificate was readable, so the
        // next assertion covers all of them.
        val ders = manager.certificates.mapNotNull(manager::readDer)
        assertEquals(manager.certificates.size, ders.size)
        assertTrue(ders.all { dpm.hasCaCertInstalled(MiraTraDeviceAdminReceiver.getComponentName(context), it) })

        model.remove()
        settle { !model.uiState.value.anyInstalled && !model.uiState.value.isBusy }
        assertFalse(ders.any { manager.isInstalled(it) })
    }

    @Test
    @Config(qualifiers = "w800dp-h6000dp")
    fun thePublicRouteListsTheCertificatesWithoutTheRemoveAction() {
        val model = NetfreeCertificatesViewModel_Factory.newInstance(context, manager)
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        activity.setContent { MiraTraTheme { NetfreeCertificatesScreen(model, {}, allowRemove = false) } }
        // Collects the text of every composed node in the window, read afresh on each call.
        val shown = { composedNodes(activity.window.decorView).map { it.text() } }

        // The wait is followed by the same condition as an assertion, so the test fails here if
        // the labels never appeared.
        settle { manager.certificates.all { it.label in shown() } }
        assertTrue(manager.certificates.all { it.label in shown() })
        // With allowRemove false the install action is shown but the remove action is not.
        assertTrue(context.getString(R.string.netfree_cert_action_install) in shown())
        assertFalse(context.getString(R.string.netfree_cert_action_remove) in shown())
    }
}
