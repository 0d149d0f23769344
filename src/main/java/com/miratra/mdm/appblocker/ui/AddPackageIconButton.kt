/*
 * Renders an add icon button whose click action is built from the shared showAddPackageDialog
 * state. The class is exposed as a plain Function3, so it can be passed wherever a RowScope
 * composable slot is expected.
 */
package com.miratra.mdm.appblocker.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.internal.ComposableLambda
import androidx.compose.runtime.remember

internal class AddPackageIconButton(
    private val showAddPackageDialog: MutableState<Boolean>
) : Function3<RowScope, Composer, Int, Unit> {
    /**
     * remember keeps one ShowAddPackageDialogAction per composition, so IconButton gets the same
     * onClick on each recomposition.
     */
    private val content: @Composable RowScope.() -> Unit = {
        // The click action is created once and kept across recompositions.
        val onClick = remember { ShowAddPackageDialogAction(showAddPackageDialog) }
        IconButton(onClick = onClick) {
            Icon(Icons.Default.Add, contentDescription = "Add blocked app")
        }
    }

    /**
     * The cast assumes content is a ComposableLambda at runtime, and a ClassCastException is
     * thrown if it is not.
     */
    override fun invoke(scope: RowScope, composer: Composer, changed: Int) {
        (content as ComposableLambda).invoke(scope, composer, changed)
    }
}
