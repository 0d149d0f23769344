package com.miratra.mdm.ui.blocked

import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import com.miratra.mdm.R
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class VideoBlockedActivityTest {

    private fun composeRoot(view: View): ViewRootForTest? = when (view) {
        is ViewRootForTest -> view
        is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { composeRoot(view.getChildAt(it)) }
        else -> null
    }

    private fun SemanticsNode.all(): List<SemanticsNode> = listOf(this) + children.flatMap { it.all() }

    private fun SemanticsNode.text() =
        config.getOrNull(SemanticsProperties.Text)?.joinToString { it.text }.orEmpty()

    @Test
    fun showsTheBlockNoticeAndClosesOnItsButton() {
        val activity = Robolectric.buildActivity(VideoBlockedActivity::class.java).setup().get()
        ShadowLooper.idleMainLooper()
        val nodes = composeRoot(activity.window.decorView)!!.semanticsOwner.unmergedRootSemanticsNode.all()

        val texts = nodes.map { it.text() }
        assertTrue(activity.getString(R.string.video_blocked_title) in texts)
        assertTrue(activity.getString(R.string.video_blocked_message) in texts)

        val close = activity.getString(R.string.dialog_button_close)
        nodes.first { node -> node.config.contains(SemanticsActions.OnClick) && node.all().any { it.text() == close } }
            .config[SemanticsActions.OnClick].action!!.invoke()
        assertTrue(activity.isFinishing)
    }
}
