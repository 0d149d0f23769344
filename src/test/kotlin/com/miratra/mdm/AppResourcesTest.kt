/*
 * Loads the app's resources in a Robolectric application and checks that a string, a formatted
 * string, a plural, a color, a drawable and a raw CA certificate each resolve through the
 * generated R class to the expected values.
 */
package com.miratra.mdm

import android.graphics.drawable.BitmapDrawable
import java.security.cert.CertificateFactory
import java.security.cert.X509Certificate
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AppResourcesTest {

    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun appResourcesResolveThroughTheCheckedInR() {
        assertEquals("MiraTra", context.getString(R.string.app_name))
        // The arguments 2 and 5 fill the string's two placeholders in order.
        assertEquals("2 of 5 installed", context.getString(R.string.netfree_cert_progress, 2, 5))
        assertEquals("3 app updates available", context.resources.getQuantityString(R.plurals.app_updates_notification_text, 3, 3))
        assertEquals(0xFF00A19A.toInt(), context.getColor(R.color.brand_turquoise))
        assertTrue(context.getDrawable(R.drawable.ic_wifi_off) is BitmapDrawable)

        // As NetfreeCertificateManager reads it: one X.509 CA certificate per raw resource.
        val cert = context.resources.openRawResource(R.raw.netfree_ca_secp384r1).use {
            CertificateFactory.getInstance("X.509").generateCertificate(it) as X509Certificate
        }
        assertEquals("EC", cert.publicKey.algorithm)
        // basicConstraints is -1 for a certificate that is not a CA, so zero or more shows the raw
        // file holds a CA certificate.
        assertTrue(cert.basicConstraints >= 0)
    }
}
