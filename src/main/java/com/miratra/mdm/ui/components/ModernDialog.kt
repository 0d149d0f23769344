/*
 * Renders the app's modal dialogs in Compose. ModernDialog is the string-based entry point: it
 * turns its title, optional icon, message, body and DialogAction values into composable slots and
 * passes them to ModernDialogFrame. The frame places DialogHeader on top, then the content box,
 * then a button bar built from DialogPrimaryButton and DialogSecondaryButton. One check,
 * isShortScreen, drives three changes together: the hero icon is hidden, the content may scroll,
 * and the buttons move from a stacked column into a single row. The only state kept is a
 * remembered scroll state for the content box.
 */
package com.miratra.mdm.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ProvideTextStyle
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.miratra.mdm.ui.theme.IconChip
import com.miratra.mdm.ui.theme.ModernUi
import com.miratra.mdm.ui.theme.isShortScreen

// ---------------------------------------------------------------------------
// Modern dialog system: a tinted icon header with a gradient wash, rounded
// corners and a stacked button bar.
// ---------------------------------------------------------------------------

private const val HEADER_TINT_ALPHA = 0.1f
/**
 * Share of the screen height the dialog may use, for example 0.9 of an 800dp screen gives a 720dp
 * cap.
 */
private const val MAX_DIALOG_HEIGHT_FRACTION = 0.9f
/**
 * Width cap applied after the 24dp side margin, so on a 360dp-wide screen the surface is 312dp
 * wide and on tablets it stops at 440dp.
 */
private val MAX_DIALOG_WIDTH = 440.dp
private val DIALOG_CORNER = 30.dp

/**
 * Layout frame shared by every dialog: caps the height at 90% of the screen.
 * On short displays the hero icon is dropped and, when [scrollable] allows,
 * the content area scrolls vertically.
 */
@Composable
fun ModernDialogFrame(
    onDismissRequest: () -> Unit,
    icon: @Composable (() -> Unit)? = null,
    title: @Composable () -> Unit,
    content: (@Composable () -> Unit)? = null,
    primaryAction: (@Composable () -> Unit)?,
    secondaryAction: (@Composable () -> Unit)? = null,
    properties: DialogProperties = DialogProperties(),
    scrollable: Boolean = true
) {
    // screenHeightDp is an Int, so multiplying by the Float fraction gives a Float dp value; a
    // 640dp screen yields 576dp.
    val maxDialogHeight = (LocalConfiguration.current.screenHeightDp * MAX_DIALOG_HEIGHT_FRACTION).dp
    val shortScreen = isShortScreen()
    val scrollState = rememberScrollState()
    // Scrolling is added only when the screen is short and the caller allows it, so on taller
    // screens the scrollable flag has no effect.
    val scrollModifier = if (shortScreen && scrollable) {
        Modifier.verticalScroll(scrollState)
    } else Modifier
    // The platform default width is disabled; the dialog is sized explicitly below.
    val framedProperties = DialogProperties(
        dismissOnBackPress = properties.dismissOnBackPress,
        dismissOnClickOutside = properties.dismissOnClickOutside,
        securePolicy = properties.securePolicy,
        usePlatformDefaultWidth = false
    )
    // Decides whether a button bar is drawn and whether the content box needs its own bottom
    // padding.
    val hasButtons = primaryAction != null || secondaryAction != null
    Dialog(onDismissRequest = onDismissRequest, properties = framedProperties) {
        // Padding comes before widthIn, so the 24dp margin lies outside the 440dp cap rather than
        // eating into it.
        Surface(
            modifier = Modifier
                .padding(horizontal = 24.dp)
                .widthIn(max = MAX_DIALOG_WIDTH)
                .fillMaxWidth()
                .heightIn(max = maxDialogHeight),
            shape = RoundedCornerShape(DIALOG_CORNER),
            color = MaterialTheme.colorScheme.surface,
            shadowElevation = 8.dp
        ) {
            Column(modifier = Modifier.fillMaxWidth()) {
                // On short screens the icon slot is passed as null, which also lowers the header's
                // top padding.
                DialogHeader(icon = if (shortScreen) null else icon, title = title)
                if (content != null) {
                    // weight with fill = false measures this box after the header and buttons, so
                    // it can shrink to fit the height cap but never stretches past its own
                    // content.
                    Box(
                        modifier = Modifier
                            .weight(1f, fill = false)
                            .fillMaxWidth()
                            .then(scrollModifier)
                            .padding(
                                start = 22.dp,
                                top = if (shortScreen) 12.dp else 18.dp,
                                end = 22.dp,
                                bottom = if (hasButtons) 0.dp else 22.dp
                            )
                    ) {
                        // Sets default colour and text style for the body slot; a Text that passes
                        // its own colour or style overrides them.
                        CompositionLocalProvider(
                            LocalContentColor provides MaterialTheme.colorScheme.onSurfaceVariant
                        ) {
                            ProvideTextStyle(MaterialTheme.typography.bodyMedium) {
                                content()
                            }
                        }
                    }
                }
                if (hasButtons) {
                    // A short screen places the actions side by side to save height; otherwise
                    // they stack with primary on top.
                    if (shortScreen) {
                        // On short screens the buttons share one row.
                        Row(
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(start = 18.dp, top = 12.dp, end = 18.dp, bottom = 12.dp),
                            horizontalArrangement = Arrangement.spacedBy(8.dp),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            // Each action gets an equal weighted box, so two actions split the row
                            // in half and a single action takes the whole width.
                            primaryAction?.let { Box(Modifier.weight(1f)) { it() } }
                            secondaryAction?.let { Box(Modifier.weight(1f)) { it() } }
                        }
                    } else {
                        Column(
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(start = 18.dp, top = 18.dp, end = 18.dp, bottom = 16.dp),
                            verticalArrangement = Arrangement.spacedBy(4.dp),
                            horizontalAlignment = Alignment.CenterHorizontally
                        ) {
                            // Call order makes the primary action appear above the secondary one
                            // in the stacked layout.
                            primaryAction?.invoke()
                            secondaryAction?.invoke()
                        }
                    }
                }
            }
        }
    }
}

/**
 * The dialog's hero area: an optional icon in a white circle over a gradient
 * wash, with the rendered [title].
 */
@Composable
fun DialogHeader(
    icon: (@Composable () -> Unit)?,
    title: @Composable () -> Unit
) {
    // Read once so both gradient stops come from the same theme colour.
    val primary = MaterialTheme.colorScheme.primary
    // The wash fades from 10% opacity of primary at the top to fully transparent, blending into
    // the surface below.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(
                Brush.verticalGradient(
                    listOf(
                        primary.copy(alpha = HEADER_TINT_ALPHA),
                        primary.copy(alpha = 0f)
                    )
                )
            )
            .padding(
                start = 22.dp,
                top = if (icon != null) 22.dp else 20.dp,
                end = 22.dp,
                bottom = 2.dp
            ),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        if (icon != null) {
            // White circle with a small shadow; the 4dp padding makes it slightly larger than the
            // icon, for example a 54dp chip sits in a 62dp circle.
            Surface(
                shape = CircleShape,
                color = Color.White,
                tonalElevation = 0.dp,
                shadowElevation = 2.dp
            ) {
                Box(modifier = Modifier.padding(4.dp), contentAlignment = Alignment.Center) {
                    icon()
                }
            }
            Spacer(Modifier.height(12.dp))
        }
        // Title defaults are centred, semibold and 19sp, and apply to whatever the title slot
        // renders unless it sets its own style.
        CompositionLocalProvider(LocalContentColor provides MaterialTheme.colorScheme.onSurface) {
            ProvideTextStyle(
                MaterialTheme.typography.titleMedium.copy(
                    fontSize = 19.sp,
                    fontWeight = FontWeight.SemiBold,
                    textAlign = TextAlign.Center
                )
            ) {
                title()
            }
        }
    }
}

/**
 * Standard primary action of a [ModernDialogFrame] — full width, default
 * button colours, error colours when [destructive].
 */
@Composable
fun DialogPrimaryButton(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    destructive: Boolean = false,
    content: @Composable () -> Unit
) {
    // Fills the width of its slot with at least 50dp of height, so it keeps a large touch target
    // whether it sits in the stacked column or in a half-width box of the row.
    Button(
        onClick = onClick,
        modifier = modifier
            .fillMaxWidth()
            .heightIn(min = 50.dp),
        enabled = enabled,
        shape = RoundedCornerShape(ModernUi.buttonCorner),
        colors = if (destructive) {
            // Destructive actions swap only the enabled container and content colours to the
            // theme's error pair; disabled colours stay at the button defaults.
            ButtonDefaults.buttonColors(
                containerColor = MaterialTheme.colorScheme.error,
                contentColor = MaterialTheme.colorScheme.onError
            )
        } else ButtonDefaults.buttonColors(),
        contentPadding = PaddingValues(horizontal = 20.dp, vertical = 12.dp)
    ) {
        content()
    }
}

/**
 * Standard secondary action of a [ModernDialogFrame] — a full-width text button.
 */
@Composable
fun DialogSecondaryButton(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    content: @Composable () -> Unit
) {
    // A text button with a slightly lower minimum height than the primary button, sharing the same
    // corner radius.
    TextButton(
        onClick = onClick,
        modifier = modifier.fillMaxWidth().heightIn(min = 46.dp),
        enabled = enabled,
        shape = RoundedCornerShape(ModernUi.buttonCorner)
    ) {
        content()
    }
}

/**
 * A modernised dialog. Use instead of `AlertDialog`.
 *
 * @param title dialog headline.
 * @param icon optional small icon shown as a chip in the header.
 * @param iconColor colour of the icon chip.
 * @param message simple body text (use [content] for richer bodies).
 * @param content optional composable body, rendered after [message].
 * @param primaryAction the main call-to-action (full width).
 * @param secondaryAction an optional low-emphasis action.
 */
@Composable
fun ModernDialog(
    onDismissRequest: () -> Unit,
    title: String,
    icon: ImageVector? = null,
    iconColor: Color = MaterialTheme.colorScheme.primary,
    message: String? = null,
    primaryAction: DialogAction? = null,
    secondaryAction: DialogAction? = null,
    scrollable: Boolean = true,
    content: (@Composable ColumnScope.() -> Unit)? = null
) {
    // Builds only the slots that have data: the icon slot is null without an icon, the content
    // slot is null when both message and content are null, and each button slot is null without
    // its action, so the frame can drop those areas.
    ModernDialogFrame(
        onDismissRequest = onDismissRequest,
        icon = if (icon != null) {
            {
                // The icon is drawn white at 27dp, half of the 54dp chip; a null content
                // description leaves it out of accessibility announcements.
                IconChip(iconColor, size = 54.dp) {
                    Icon(icon, null, tint = Color.White, modifier = Modifier.size(27.dp))
                }
            }
        } else null,
        title = { Text(title, textAlign = TextAlign.Center) },
        content = if (message != null || content != null) {
            {
                // The Column supplies the ColumnScope that the content lambda needs as its
                // receiver.
                Column {
                    if (message != null) {
                        // Colour and style are set explicitly here, even though the frame already
                        // provides the same defaults.
                        Text(
                            message,
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            style = MaterialTheme.typography.bodyMedium
                        )
                    }
                    if (content != null) {
                        // The 16dp gap is added only when both a message and a custom body are
                        // shown.
                        if (message != null) Spacer(Modifier.height(16.dp))
                        content()
                    }
                }
            }
        } else null,
        primaryAction = primaryAction?.let { action ->
            {
                // Forwards the action's click handler, enabled flag and destructive flag, and
                // renders its text bold and centred.
                DialogPrimaryButton(
                    onClick = action.onClick,
                    enabled = action.enabled,
                    destructive = action.destructive
                ) {
                    Text(action.text, fontWeight = FontWeight.Bold, textAlign = TextAlign.Center)
                }
            }
        },
        secondaryAction = secondaryAction?.let { action ->
            {
                // Secondary actions never pass destructive, so they always use the text button's
                // default colours.
                DialogSecondaryButton(
                    onClick = action.onClick,
                    enabled = action.enabled
                ) {
                    Text(action.text, fontWeight = FontWeight.SemiBold, textAlign = TextAlign.Center)
                }
            }
        },
        scrollable = scrollable
    )
}
