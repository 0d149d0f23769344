/*
 * Opens the blocked-video activity and reads its composed semantics nodes. It expects the title
 * and message strings among their texts, then clicks the node holding the close label, after which
 * the activity must be finishing.
 */
package com.miratra.mdm.ui.blocked

import com.miratra.mdm.R
import com.miratra.mdm.ui.click
import com.miratra.mdm.ui.composedNodes
import com.miratra.mdm.ui.runQueuedComposeWork
import com.miratra.mdm.ui.text
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class VideoBlockedActivityTest {

    /**
     * Drains the main-looper work that this test's composition queued.
     */
    @After
    fun close() = runQueuedComposeWork()

    @Test
    fun showsTheBlockNoticeAndClosesOnItsButton() {
        val activity = Robolectric.buildActivity(VideoBlockedActivity::class.java).setup().get()
        val nodes = composedNodes(activity.window.decorView)

        val texts = nodes.map { it.text() }
        assertTrue(activity.getString(R.string.video_blocked_title) in texts)
        assertTrue(activity.getString(R.string.video_blocked_message) in texts)

        // click also idles the looper, so finish has run before the check.
        nodes.click(activity.getString(R.string.dialog_button_close))
        assertTrue(activity.isFinishing)
    }
}
