/*
 * Shows InfoDialog in a bare activity with handlers that record their own names, then clicks
 * confirm and cancel and checks which handlers ran.
 */
package com.miratra.mdm.ui.components

import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import com.miratra.mdm.R
import com.miratra.mdm.ui.click
import com.miratra.mdm.ui.composedNodes
import com.miratra.mdm.ui.runQueuedComposeWork
import com.miratra.mdm.ui.text
import com.miratra.mdm.ui.theme.MiraTraTheme
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class InfoDialogTest {

    @After
    fun close() = runQueuedComposeWork()

    @Test
    fun confirmRunsTheConfirmHandlerAndCancelOnlyDismisses() {
        val calls = mutableListOf<String>()
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        activity.setContent {
            MiraTraTheme {
                InfoDialog("Remove the app?", "It can be installed again.", { calls += "dismiss" }, { calls += "confirm" })
            }
        }
        // The dialog composes in its own window, so its nodes come from the latest dialog's decor
        // view, not the activity's.
        val nodes = composedNodes(ShadowDialog.getLatestDialog().window!!.decorView)
        assertTrue("It can be installed again." in nodes.map { it.text() })

        nodes.click(activity.getString(R.string.dialog_button_confirm))
        nodes.click(activity.getString(R.string.dialog_button_cancel))
        // Confirm must call only its own handler and cancel only dismiss; a confirm that also
        // dismissed would give confirm, dismiss, dismiss.
        assertEquals(listOf("confirm", "dismiss"), calls)
    }
}
