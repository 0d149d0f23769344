/*
 * Fills a box with a single row for a package name. The row uses an error outline icon in the
 * theme's error color, a tinted chip, and a badge holding fixed Hebrew text. invoke runs that
 * stored content within the caller's box.
 */
package com.miratra.mdm.firewall.ui

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ErrorOutline
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.ComposableLambda
import com.miratra.mdm.ui.theme.ChipStyle
import com.miratra.mdm.ui.theme.ListRow

internal class SoftCardContent(private val packageName: String) : Function3<BoxScope, Composer, Int, Unit> {
    private val content: @Composable BoxScope.() -> Unit = {
        ListRow(
            title = packageName,
            leadingIcon = Icons.Default.ErrorOutline,
            accentColor = MaterialTheme.colorScheme.error,
            chipStyle = ChipStyle.TINTED,
            badge = { Text("לא נמצא") },
        )
    }

    /**
     * Runs the stored row with the given scope, composer and change flags. The cast requires the
     * content to be a ComposableLambda at run time.
     */
    override fun invoke(scope: BoxScope, composer: Composer, changed: Int) {
        (content as ComposableLambda).invoke(scope, composer, changed)
    }
}
