/*
 * Supplies fixed composable pieces for the Play login screen: a bold cancel label, a spinner with
 * a status message, a white account icon and the email field label. Each val holds no state, so it
 * is created once and shared. Its receiver type (RowScope, BoxScope or none) decides which layout
 * slot accepts it.
 */
package com.miratra.mdm.ministore.ui

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AccountCircle
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.miratra.mdm.R

/** Stateless composable lambdas shared by the Play login screen. */
internal object `ComposableSingletons$PlayLoginScreenKt` {

    /**
     * The RowScope receiver lets this fill slots that lay out their content in a row. Bold weight
     * sets the cancel text apart.
     */
    internal val `lambda$_869007647`: @Composable RowScope.() -> Unit = {
        Text(
            text = stringResource(R.string.mini_store_play_login_cancel),
            fontWeight = FontWeight.Bold,
        )
    }

    /**
     * The spinner and the text are emitted one after the other with no layout of their own, so the
     * caller's parent layout decides how they stack.
     */
    internal val `lambda$1480152334`: @Composable () -> Unit = {
        CircularProgressIndicator()
        Text(
            text = stringResource(R.string.mini_store_play_login_exchanging),
            color = MaterialTheme.colorScheme.onSurface,
            fontWeight = FontWeight.SemiBold,
            textAlign = TextAlign.Center,
            style = MaterialTheme.typography.titleSmall,
        )
    }

    /**
     * The icon has a fixed 24dp size and a white tint, with no description, like the offline icon
     * in the mini store lambdas.
     */
    internal val `lambda$_1765094912`: @Composable BoxScope.() -> Unit = {
        Icon(
            imageVector = Icons.Default.AccountCircle,
            contentDescription = null,
            modifier = Modifier.size(24.dp),
            tint = Color.White,
        )
    }

    /**
     * This provides the label text for the email input.
     */
    internal val `lambda$735355288`: @Composable () -> Unit = {
        Text(text = stringResource(R.string.mini_store_play_login_email_label))
    }
}
