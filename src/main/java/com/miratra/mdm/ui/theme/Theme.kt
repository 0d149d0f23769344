/*
 * Holds the app's colours: fixed brand, status and tile colours that components use directly, and
 * MiraTraTheme, which builds a light Material 3 scheme from colour resources and provides it to
 * everything composed inside it. ModernKit components mix the provided scheme with the fixed
 * activeColor and tileAmber, so they only look consistent under MiraTraTheme. Only a light scheme
 * is built. No dark scheme or dynamic colour is set up here.
 */
package com.miratra.mdm.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import com.miratra.mdm.R

/**
 * These are fixed values that do not come from resources, so changing the resource colours does
 * not change them.
 */
val BrandGradientStart = Color(0xFF00A19A)
val BrandGradientMid = Color(0xFF007A74)
val BrandGradientEnd = Color(0xFF00504C)

/** The colour of a state that is on or healthy. */
val activeColor = Color(0xFF2E9E5B)

// Tile colours: one hue per category, white text stays readable on each.
val tileAmber = Color(0xFFB7791F)
val tileBlue = Color(0xFF2F6FD6)
val tileDeepTeal = Color(0xFF00695C)
val tileGreen = Color(0xFF2E8B57)
val tileIndigo = Color(0xFF4F52B8)
val tileOrange = Color(0xFFD2691E)
val tileRose = Color(0xFFC2416B)
val tileSlate = Color(0xFF55657A)
val tileTeal = Color(0xFF00897B)
val tileViolet = Color(0xFF7B4FC4)

@Composable
fun MiraTraTheme(content: @Composable () -> Unit) {
    // Each role is read from a colour resource on every composition. scrim is fed from the
    // md_theme_shadow resource. Roles not listed here, such as outlineVariant (which ModernKit
    // uses for borders and dividers), keep lightColorScheme's defaults.
    val colorScheme = lightColorScheme(
        primary = colorResource(R.color.md_theme_primary),
        onPrimary = colorResource(R.color.md_theme_onPrimary),
        primaryContainer = colorResource(R.color.md_theme_primaryContainer),
        onPrimaryContainer = colorResource(R.color.md_theme_onPrimaryContainer),
        inversePrimary = colorResource(R.color.md_theme_inversePrimary),
        secondary = colorResource(R.color.md_theme_secondary),
        onSecondary = colorResource(R.color.md_theme_onSecondary),
        secondaryContainer = colorResource(R.color.md_theme_secondaryContainer),
        onSecondaryContainer = colorResource(R.color.md_theme_onSecondaryContainer),
        tertiary = colorResource(R.color.md_theme_tertiary),
        onTertiary = colorResource(R.color.md_theme_onTertiary),
        tertiaryContainer = colorResource(R.color.md_theme_tertiaryContainer),
        onTertiaryContainer = colorResource(R.color.md_theme_onTertiaryContainer),
        background = colorResource(R.color.md_theme_background),
        onBackground = colorResource(R.color.md_theme_onBackground),
        surface = colorResource(R.color.md_theme_surface),
        onSurface = colorResource(R.color.md_theme_onSurface),
        surfaceVariant = colorResource(R.color.md_theme_surfaceVariant),
        onSurfaceVariant = colorResource(R.color.md_theme_onSurfaceVariant),
        surfaceTint = colorResource(R.color.md_theme_surfaceTint),
        inverseSurface = colorResource(R.color.md_theme_inverseSurface),
        inverseOnSurface = colorResource(R.color.md_theme_inverseOnSurface),
        error = colorResource(R.color.md_theme_error),
        onError = colorResource(R.color.md_theme_onError),
        errorContainer = colorResource(R.color.md_theme_errorContainer),
        onErrorContainer = colorResource(R.color.md_theme_onErrorContainer),
        outline = colorResource(R.color.md_theme_outline),
        scrim = colorResource(R.color.md_theme_shadow),
    )
    // Only colorScheme is set, so typography and shapes are the MaterialTheme defaults. The
    // labelLarge, bodyMedium and other styles used in ModernKit come from those defaults.
    MaterialTheme(colorScheme = colorScheme, content = content)
}
