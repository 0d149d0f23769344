/*
 * Starts the NetFree monitor service with a local HTTP server set as its check URL and the NetFree
 * guard feature switched on, then drives it through the one network callback it registers. The
 * handler counts requests, which lets the test keep network 2's check open and read the status
 * while that check is pending. The test expects a new default network to fall back to blocked, and
 * to be unblocked only by its own answer.
 */
package com.miratra.mdm.services

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import com.miratra.mdm.network.NetworkGuardCoordinator
import com.miratra.mdm.settle
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URL
import java.net.URLConnection
import java.util.concurrent.CountDownLatch
import java.util.concurrent.atomic.AtomicInteger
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
import org.robolectric.shadows.ShadowNetwork

/** Robolectric's Network can't resolve names; this one connects as the JVM does. */
@Implements(Network::class)
class DirectShadowNetwork : ShadowNetwork() {
    /**
     * Hands the URL straight to the JVM's URLConnection, so a check made through a Network reaches
     * the loopback server.
     */
    @Implementation
    fun openConnection(url: URL): URLConnection = url.openConnection()
}

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [DirectShadowNetwork::class])
class NetfreeMonitorServiceTest {

    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun aNetworkCountsAsNetFreeOnlyOnceItsOwnCheckSaysSo() {
        // The NetFree check answers the first network at once and holds the next one's check.
        val checks = AtomicInteger()
        val held = CountDownLatch(1)
        // Port 0 lets the system pick a free port, which is read back from server.address to build
        // the check URL.
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/") { exchange ->
            if (checks.incrementAndGet() > 1) held.await()
            val body = """{"isNetFree":true}""".toByteArray()
            exchange.sendResponseHeaders(200, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        server.start()
        context.getSharedPreferences("secure_guard_prefs", Context.MODE_PRIVATE).edit()
            .putString("netfree_check_url", "http://127.0.0.1:${server.address.port}/")
            .putBoolean(NetworkGuardCoordinator.NETFREE_GUARD_FEATURE_ID, true)
            .commit()
        val monitor = Robolectric.buildService(NetfreeMonitorService::class.java).create().startCommand(0, 1)
        // single() also asserts that the service registered exactly one network callback.
        val callback = shadowOf(context.getSystemService(ConnectivityManager::class.java)).networkCallbacks.single()
        // The tunnel lets traffic through only on this.
        fun verified() = NetfreeMonitorService.status.value?.isBlocked == false

        callback.onAvailable(ShadowNetwork.newInstance(1))
        settle { verified() }
        assertTrue(verified())
        // The default network changes while its check runs: the first network's result doesn't carry over.
        callback.onAvailable(ShadowNetwork.newInstance(2))
        // This is read straight after onAvailable, before network 2's held check can answer.
        assertFalse(verified())
        held.countDown()
        settle { verified() }
        assertTrue(verified())

        monitor.destroy()
        server.stop(0)
    }
}
