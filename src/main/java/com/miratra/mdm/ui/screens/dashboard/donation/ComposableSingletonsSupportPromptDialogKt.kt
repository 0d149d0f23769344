/*
 * Holds the support prompt dialog's button labels and icon as reusable composable lambdas, with
 * each string read from resources at composition. The Support and Later labels differ only in
 * weight. The Never label is smaller, muted RowScope content. The thanks chip uses the same
 * background, size and filled flag as the donation chips.
 */
package com.miratra.mdm.ui.screens.dashboard.donation

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import com.miratra.mdm.R
import com.miratra.mdm.ui.theme.IconChip

/**
 * Bold weight sets this label apart from Later (SemiBold) and from Never (bodySmall, muted).
 */
val supportPromptSupport: @Composable () -> Unit = @Composable {
    Text(
        text = stringResource(R.string.support_prompt_support),
        fontWeight = FontWeight.Bold,
        textAlign = TextAlign.Center
    )
}

val supportPromptLater: @Composable () -> Unit = @Composable {
    Text(
        text = stringResource(R.string.support_prompt_later),
        fontWeight = FontWeight.SemiBold,
        textAlign = TextAlign.Center
    )
}

/**
 * The icon comes from a drawable through painterResource rather than from Icons. It is 30.dp,
 * tinted white, and has no contentDescription, so accessibility services treat it as decorative.
 */
val thanksIconContent: @Composable BoxScope.() -> Unit = @Composable {
    Icon(
        painter = painterResource(R.drawable.ic_support_thanks),
        contentDescription = null,
        modifier = Modifier.size(30.dp),
        tint = Color.White
    )
}

val thanksIconChip: @Composable () -> Unit = @Composable {
    IconChip(
        background = donationAccent,
        size = 54.dp,
        filled = true,
        content = thanksIconContent
    )
}

/**
 * The RowScope receiver lets this be passed to a row-scoped content slot, such as a Material3
 * button's content.
 */
val neverButtonContent: @Composable RowScope.() -> Unit = @Composable {
    Text(
        text = stringResource(R.string.support_prompt_never),
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        style = MaterialTheme.typography.bodySmall
    )
}
