package com.miratra.mdm

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import java.time.Duration
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities

/**
 * Runs the main looper, where the view models post their results, until [done] holds or 10 s pass.
 * The looper's clock moves on with it, so Compose's frame callbacks, posted with a delay, run too.
 */
fun settle(done: () -> Boolean) {
    val deadline = System.currentTimeMillis() + 10_000
    do {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        Thread.sleep(20)
    } while (!done() && System.currentTimeMillis() < deadline)
    shadowOf(Looper.getMainLooper()).idle()
}

/**
 * Makes Robolectric's active network a validated Wi-Fi one with internet, and returns what tells the
 * network callbacks registered by then (WorkManager's constraint tracker among them) about it.
 */
fun validateActiveNetwork(context: Context): () -> Unit {
    val connectivity = context.getSystemService(ConnectivityManager::class.java)!!
    val network = connectivity.activeNetwork!!
    val capabilities = ShadowNetworkCapabilities.newInstance().apply {
        shadowOf(this).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
        shadowOf(this).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(this).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
    }
    shadowOf(connectivity).setNetworkCapabilities(network, capabilities)
    return { shadowOf(connectivity).networkCallbacks.forEach { it.onCapabilitiesChanged(network, capabilities) } }
}
