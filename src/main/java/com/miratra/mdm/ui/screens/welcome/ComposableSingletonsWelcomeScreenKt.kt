/*
 * Supplies two fixed composable lambdas for animated visibility blocks: a bold headline, and a
 * column with a semibold tagline above a fainter subtitle. All text is centered and fixed to white
 * rather than taken from the color scheme, so it does not change with the theme. Strings and
 * typography still come from resources and MaterialTheme.
 */
package com.miratra.mdm.ui.screens.welcome

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.miratra.mdm.R

/**
 * Both lambdas are created once as object vals and reused on every composition.
 */
internal object ComposableSingletonsWelcomeScreenKt {
    /** Bold, centered white headline. */
    val `lambda$273173766`: @Composable AnimatedVisibilityScope.() -> Unit = {
        Text(
            text = stringResource(R.string.welcome_headline),
            color = Color.White,
            fontWeight = FontWeight.Bold,
            textAlign = TextAlign.Center,
            style = MaterialTheme.typography.headlineMedium,
        )
    }

    /** Tagline and subtitle, centered in white. */
    val `lambda$1755995965`: @Composable AnimatedVisibilityScope.() -> Unit = {
        val onBrand = Color.White
        Column(
            modifier = Modifier,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Text(
                text = stringResource(R.string.welcome_tagline),
                color = onBrand,
                fontWeight = FontWeight.SemiBold,
                textAlign = TextAlign.Center,
                style = MaterialTheme.typography.titleMedium,
            )
            // This 10 dp spacer is the only gap between the two texts, since the column keeps its
            // default arrangement.
            Spacer(Modifier.height(10.dp))
            // Alpha 0.85 lets 15% of the backdrop through, so the subtitle reads quieter than the
            // tagline.
            Text(
                text = stringResource(R.string.welcome_subtitle),
                color = onBrand.copy(alpha = 0.85f),
                textAlign = TextAlign.Center,
                style = MaterialTheme.typography.bodyMedium,
            )
        }
    }
}
