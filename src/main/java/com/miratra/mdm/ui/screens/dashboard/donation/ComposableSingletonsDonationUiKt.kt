/*
 * Holds Compose UI pieces as top-level lambda values, so the donation screens can hand the same
 * content to dialog and chip slots without rebuilding it. Each text lambda looks up its string
 * resource when it is composed, so the text follows the current locale. The two icon chips wrap a
 * BoxScope content lambda: a white progress spinner while the donation is verified, and a white
 * celebration icon for the thank-you state.
 */
package com.miratra.mdm.ui.screens.dashboard.donation

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Celebration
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
import com.miratra.mdm.ui.theme.IconChip

// Static slot content for the donate dialog and its verifying / thank-you states.
val donateAmountLabel: @Composable () -> Unit = @Composable {
    Text(stringResource(R.string.donate_amount_label))
}

val donateAmountCurrency: @Composable () -> Unit = @Composable {
    Text(stringResource(R.string.donate_amount_currency))
}

/**
 * The BoxScope receiver lets this be passed as IconChip content. The spinner is 26.dp with a
 * 2.5.dp stroke and is drawn white so it stands out on the donationAccent background given below.
 */
val progressIconContent: @Composable BoxScope.() -> Unit = @Composable {
    CircularProgressIndicator(modifier = Modifier.size(26.dp), color = Color.White, strokeWidth = 2.5.dp)
}

/**
 * Both chips in this file use the same donationAccent background, 54.dp size and filled flag, and
 * differ only in their inner content.
 */
val progressIconChip: @Composable () -> Unit = @Composable {
    IconChip(
        background = donationAccent,
        size = 54.dp,
        filled = true,
        content = progressIconContent
    )
}

val verifyingTitle: @Composable () -> Unit = @Composable {
    Text(text = stringResource(R.string.donate_verifying_title), textAlign = TextAlign.Center)
}

/**
 * The theme's onSurfaceVariant color and bodyMedium style make this secondary text. fillMaxWidth
 * is needed for TextAlign.Center to center the lines across the full width rather than within the
 * text's own width.
 */
val verifyingMessage: @Composable () -> Unit = @Composable {
    Text(
        text = stringResource(R.string.donate_verifying_message),
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        textAlign = TextAlign.Center,
        style = MaterialTheme.typography.bodyMedium,
        modifier = Modifier.fillMaxWidth()
    )
}

val thanksClose: @Composable () -> Unit = @Composable {
    Text(stringResource(R.string.donate_thanks_close), fontWeight = FontWeight.Bold, textAlign = TextAlign.Center)
}

/**
 * A null contentDescription marks the icon as decorative, so accessibility services skip it.
 */
val celebrationIconContent: @Composable BoxScope.() -> Unit = @Composable {
    Icon(
        imageVector = Icons.Filled.Celebration,
        contentDescription = null,
        modifier = Modifier.size(28.dp),
        tint = Color.White
    )
}

val celebrationIconChip: @Composable () -> Unit = @Composable {
    IconChip(
        background = donationAccent,
        size = 54.dp,
        filled = true,
        content = celebrationIconContent
    )
}
