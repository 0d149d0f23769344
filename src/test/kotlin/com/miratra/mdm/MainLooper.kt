package com.miratra.mdm

import android.os.Looper
import java.time.Duration
import org.robolectric.Shadows.shadowOf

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
