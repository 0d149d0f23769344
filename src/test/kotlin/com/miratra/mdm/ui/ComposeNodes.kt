package com.miratra.mdm.ui

import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import org.robolectric.shadows.ShadowLooper

/**
 * Runs what Compose queued on the main thread, for a test's end: Robolectric drops the looper's queue
 * between tests, and a Compose dispatch dropped there leaves later tests' compositions waiting for it.
 */
fun runQueuedComposeWork() = ShadowLooper.idleMainLooper()

/** The composed nodes under [view]'s window, read from Compose's semantics tree. */
fun composedNodes(view: View): List<SemanticsNode> {
    ShadowLooper.idleMainLooper()
    fun root(v: View): ViewRootForTest? = when (v) {
        is ViewRootForTest -> v
        is ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { root(v.getChildAt(it)) }
        else -> null
    }
    fun SemanticsNode.all(): List<SemanticsNode> = listOf(this) + children.flatMap { it.all() }
    return root(view)!!.semanticsOwner.unmergedRootSemanticsNode.all()
}

fun SemanticsNode.text(): String = config.getOrNull(SemanticsProperties.Text)?.joinToString { it.text }.orEmpty()

/** Clicks the clickable node that holds [label]. */
fun List<SemanticsNode>.click(label: String) {
    fun SemanticsNode.holds(): Boolean = text() == label || children.any { it.holds() }
    first { it.config.contains(SemanticsActions.OnClick) && it.holds() }.config[SemanticsActions.OnClick].action!!.invoke()
    ShadowLooper.idleMainLooper()
}
