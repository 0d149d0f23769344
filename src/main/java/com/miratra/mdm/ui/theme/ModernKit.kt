/*
 * Shared Compose building blocks that screens put together: cards and group cards holding ListRow
 * rows split by RowDivider, plus notices, empty states, pills, progress rings, buttons, segmented
 * tabs and colour presets for text fields and filter chips. Colours come from
 * MaterialTheme.colorScheme at composition time, so these only match the app when called inside
 * MiraTraTheme, together with the fixed activeColor and tileAmber from Theme.kt. Sizes and corners
 * come from ModernUi. RowChip, EmptyState, ListRow and IntroCard draw their icon chips through
 * IconChip. None of these composables remembers state, so selection, loading and clicks stay with
 * the caller.
 */
package com.miratra.mdm.ui.theme

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.SegmentedButton
import androidx.compose.material3.SegmentedButtonDefaults
import androidx.compose.material3.SelectableChipColors
import androidx.compose.material3.SingleChoiceSegmentedButtonRow
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TextFieldColors
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/** How strongly a [ModernIcon] stands out. */
enum class IconRole { Primary, Muted }

/**
 * The icon is decorative because contentDescription is null. Primary tints it with the theme
 * primary and Muted with onSurfaceVariant, which is the role ListRow uses for its chevron.
 */
@Composable
fun ModernIcon(imageVector: ImageVector, role: IconRole = IconRole.Primary, modifier: Modifier = Modifier) {
    val tint = when (role) {
        IconRole.Primary -> MaterialTheme.colorScheme.primary
        IconRole.Muted -> MaterialTheme.colorScheme.onSurfaceVariant
    }
    Icon(imageVector, contentDescription = null, modifier = modifier, tint = tint)
}

/** A rounded card; clickable when [onClick] is given. */
@Composable
fun SoftCard(
    modifier: Modifier = Modifier,
    cornerRadius: Dp = ModernUi.cardCorner,
    elevation: Dp = 2.dp,
    borderWidth: Dp = 0.dp,
    onClick: (() -> Unit)? = null,
    content: @Composable BoxScope.() -> Unit,
) {
    val shape = RoundedCornerShape(cornerRadius)
    val colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface)
    // A border is drawn only for a positive width. The default 0.dp gives null, so a card has no
    // outline unless a width is passed.
    val border = if (borderWidth > 0.dp) BorderStroke(borderWidth, MaterialTheme.colorScheme.outlineVariant) else null
    // Card hands its content a ColumnScope, but callers pass a BoxScope lambda, so the content is
    // wrapped in a Box.
    val body: @Composable ColumnScope.() -> Unit = { Box(content = content) }
    // Only the Card overload that takes onClick is clickable. Without onClick the plain overload
    // is used, so the card has no click handling.
    if (onClick != null) {
        Card(onClick, modifier, shape = shape, colors = colors, elevation = CardDefaults.cardElevation(elevation), border = border, content = body)
    } else {
        Card(modifier, shape = shape, colors = colors, elevation = CardDefaults.cardElevation(elevation), border = border, content = body)
    }
}

/** A [SoftCard] of rows, under an optional [title]. */
@Composable
fun GroupCard(title: String? = null, modifier: Modifier = Modifier, content: @Composable ColumnScope.() -> Unit) {
    // The title sits outside the card, indented 6.dp. The rows go into a Column inside the
    // SoftCard's Box, so ListRow and RowDivider calls stack vertically.
    Column(modifier.fillMaxWidth()) {
        if (title != null) SectionLabel(title, Modifier.padding(start = 6.dp, bottom = 8.dp))
        SoftCard(Modifier.fillMaxWidth()) { Column(content = content) }
    }
}

/**
 * A semibold label in the primary colour, used by GroupCard as the heading above its card.
 */
@Composable
fun SectionLabel(text: String, modifier: Modifier = Modifier) {
    Text(
        text,
        modifier = modifier,
        style = MaterialTheme.typography.labelLarge,
        fontWeight = FontWeight.SemiBold,
        color = MaterialTheme.colorScheme.primary,
    )
}

/** The divider between the rows of a group, starting after the row icons. */
@Composable
fun RowDivider() {
    // The start inset leaves the leading chip area undivided. If ListRow's 14.dp horizontal
    // padding or its chip size changes, this inset stops lining up with the text column.
    HorizontalDivider(Modifier.padding(start = ModernUi.rowDividerInset), color = MaterialTheme.colorScheme.outlineVariant)
}

/** The small icon chip at the start of a row. */
@Composable
fun RowChip(icon: ImageVector, accent: Color) {
    // Draws an outlined (filled = false) 40.dp chip with a 22.dp icon, the same icon size ListRow
    // puts inside its chips.
    IconChip(accent, size = 40.dp, filled = false) { Icon(icon, contentDescription = null, modifier = Modifier.size(22.dp)) }
}

/**
 * The tone picks one colour for the icon and title, and the same colour at 10% alpha for the
 * background. The body text stays onSurface so it reads on every tone.
 */
@Composable
fun NoticeCard(
    text: String,
    modifier: Modifier = Modifier,
    tone: NoticeTone = NoticeTone.INFO,
    title: String? = null,
    icon: ImageVector? = null,
    actionContent: (@Composable () -> Unit)? = null,
) {
    val color = when (tone) {
        NoticeTone.INFO -> MaterialTheme.colorScheme.primary
        NoticeTone.SUCCESS -> activeColor
        NoticeTone.WARNING -> tileAmber
        NoticeTone.ERROR -> MaterialTheme.colorScheme.error
    }
    // For example, WARNING gives tileAmber: the surface is that amber at alpha 0.10, while the
    // icon and title use it fully opaque.
    Surface(modifier.fillMaxWidth(), shape = RoundedCornerShape(ModernUi.fieldCorner), color = color.copy(alpha = 0.10f)) {
        Row(Modifier.padding(14.dp), horizontalArrangement = Arrangement.spacedBy(12.dp)) {
            if (icon != null) Icon(icon, contentDescription = null, tint = color)
            Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                if (title != null) Text(title, style = MaterialTheme.typography.titleSmall, color = color)
                Text(text, style = MaterialTheme.typography.bodyMedium, color = MaterialTheme.colorScheme.onSurface)
                // actionContent goes under the text in the same column, so it gets the same 4.dp
                // spacing.
                actionContent?.invoke()
            }
        }
    }
}

/**
 * A centred placeholder. The accent only colours the 56.dp chip, and that chip is drawn only when
 * an icon is given.
 */
@Composable
fun EmptyState(
    title: String,
    icon: ImageVector? = null,
    message: String? = null,
    accent: Color = MaterialTheme.colorScheme.primary,
) {
    Column(
        Modifier.fillMaxWidth().padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        if (icon != null) IconChip(accent, size = 56.dp, filled = false) { Icon(icon, contentDescription = null) }
        Text(title, style = MaterialTheme.typography.titleMedium)
        if (message != null) {
            Text(message, style = MaterialTheme.typography.bodyMedium, color = MaterialTheme.colorScheme.onSurfaceVariant)
        }
    }
}

@Composable
fun StatusPill(text: String, color: Color, icon: ImageVector? = null) {
    // RoundedCornerShape(50) means 50 percent corners, which gives fully round ends. contentColor
    // = color lets the icon and text take the full colour over the 14% tinted fill.
    Surface(shape = RoundedCornerShape(50), color = color.copy(alpha = 0.14f), contentColor = color) {
        Row(
            Modifier.padding(horizontal = 10.dp, vertical = 4.dp),
            horizontalArrangement = Arrangement.spacedBy(4.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            if (icon != null) Icon(icon, contentDescription = null, modifier = Modifier.size(14.dp))
            Text(text, style = MaterialTheme.typography.labelMedium)
        }
    }
}

/** A ring filled to [progress] (0..1) around [content]. */
@Composable
fun StatusRing(
    progress: Float,
    color: Color,
    modifier: Modifier = Modifier,
    size: Dp = 64.dp,
    content: @Composable BoxScope.() -> Unit,
) {
    // The indicator and the content share one Box of the given size, so the content is centred
    // inside the ring. progress is passed as a lambda and is not clamped to 0..1 here.
    Box(modifier.size(size), contentAlignment = Alignment.Center) {
        CircularProgressIndicator(
            progress = { progress },
            modifier = Modifier.size(size),
            color = color,
            trackColor = color.copy(alpha = 0.15f),
        )
        content()
    }
}

@Composable
fun PrimaryButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    isLoading: Boolean = false,
    icon: ImageVector? = null,
) {
    // While isLoading is true the button is disabled even if enabled is true, so it cannot be
    // tapped again while the spinner shows.
    Button(
        onClick,
        modifier,
        enabled = enabled && !isLoading,
        shape = RoundedCornerShape(ModernUi.buttonCorner),
    ) {
        // The spinner replaces the icon instead of joining it. Whichever one shows is followed by
        // a single 8.dp spacer, so loading with an icon renders spinner, gap, text.
        if (isLoading) {
            CircularProgressIndicator(Modifier.size(18.dp), strokeWidth = 2.dp, color = MaterialTheme.colorScheme.onPrimary)
        } else if (icon != null) {
            Icon(icon, contentDescription = null, modifier = Modifier.size(18.dp))
        }
        if (isLoading || icon != null) Spacer(Modifier.width(8.dp))
        Text(text)
    }
}

@Composable
fun SecondaryButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    leadingIcon: ImageVector? = null,
) {
    // Unlike PrimaryButton there is no loading state. The icon and its spacer appear together only
    // when leadingIcon is set.
    OutlinedButton(onClick, modifier, enabled = enabled, shape = RoundedCornerShape(ModernUi.buttonCorner)) {
        if (leadingIcon != null) {
            Icon(leadingIcon, contentDescription = null, modifier = Modifier.size(18.dp))
            Spacer(Modifier.width(8.dp))
        }
        Text(text)
    }
}

@Composable
fun GhostButton(text: String, onClick: () -> Unit, modifier: Modifier = Modifier) {
    // A text-only button that uses the shared button corner.
    TextButton(onClick, modifier, shape = RoundedCornerShape(ModernUi.buttonCorner)) { Text(text) }
}

@Composable
fun SegmentedTabs(
    options: List<SegmentOption>,
    selectedIndex: Int,
    onSelect: (Int) -> Unit,
    modifier: Modifier = Modifier,
) {
    // itemShape(index, size) rounds only the outer ends of the first and last segments. Tapping
    // passes the index to onSelect, and the highlight moves only once the caller updates
    // selectedIndex. An index outside the list marks no segment as selected.
    SingleChoiceSegmentedButtonRow(modifier.fillMaxWidth()) {
        options.forEachIndexed { index, option ->
            SegmentedButton(
                selected = index == selectedIndex,
                onClick = { onSelect(index) },
                shape = SegmentedButtonDefaults.itemShape(index, options.size),
                icon = { option.icon?.let { Icon(it, contentDescription = null, modifier = Modifier.size(18.dp)) } },
            ) { Text(option.label) }
        }
    }
}

/**
 * Only the container and unfocused border differ from the outlined defaults: fields sit on the
 * surface colour and use outlineVariant until they are focused.
 */
@Composable
fun modernTextFieldColors(): TextFieldColors = OutlinedTextFieldDefaults.colors(
    focusedContainerColor = MaterialTheme.colorScheme.surface,
    unfocusedContainerColor = MaterialTheme.colorScheme.surface,
    unfocusedBorderColor = MaterialTheme.colorScheme.outlineVariant,
)

/**
 * Selected chips use the primaryContainer and onPrimaryContainer pair. Every other state keeps the
 * library defaults.
 */
@Composable
fun modernFilterChipColors(): SelectableChipColors = FilterChipDefaults.filterChipColors(
    selectedContainerColor = MaterialTheme.colorScheme.primaryContainer,
    selectedLabelColor = MaterialTheme.colorScheme.onPrimaryContainer,
)

/** True on screens no taller than [ModernUi.shortScreenHeight]. */
@Composable
fun isShortScreen(): Boolean = LocalConfiguration.current.screenHeightDp.dp <= ModernUi.shortScreenHeight

/**
 * A row of a group: a leading chip ([leadingIcon], [painter] or [leadingContent]) in [accentColor] and
 * [chipStyle], the title (or [headline]) with [subtitle] and [supportingContent], then [badge] and [trailing].
 */
@Composable
fun ListRow(
    title: String,
    modifier: Modifier = Modifier,
    subtitle: String? = null,
    leadingIcon: ImageVector? = null,
    painter: Painter? = null,
    leadingContent: (@Composable () -> Unit)? = null,
    accentColor: Color = MaterialTheme.colorScheme.primary,
    iconTint: Color = Color.Unspecified,
    chipStyle: ChipStyle = ChipStyle.TINTED,
    headline: (@Composable () -> Unit)? = null,
    supportingContent: (@Composable () -> Unit)? = null,
    badge: (@Composable () -> Unit)? = null,
    trailing: (@Composable RowScope.() -> Unit)? = null,
    onClick: (() -> Unit)? = null,
    showChevron: Boolean = false,
    dimmed: Boolean = false,
) {
    // clickable is applied before padding, so the ripple and touch area cover the whole row,
    // including its 14.dp and 12.dp padding.
    val rowModifier = if (onClick != null) modifier.clickable(onClick = onClick) else modifier
    // Dimming sets alpha to 0.5 for everything the row draws, but the row still responds to
    // onClick.
    Row(
        rowModifier.fillMaxWidth().alpha(if (dimmed) 0.5f else 1f).padding(horizontal = 14.dp, vertical = 12.dp),
        horizontalArrangement = Arrangement.spacedBy(14.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The leading slot uses leadingContent first, then leadingIcon, then painter. When none is
        // given the slot is empty and the text starts at the row padding.
        when {
            leadingContent != null -> leadingContent()
            // The chip is filled only for ChipStyle.SOLID. Every other style passes filled =
            // false.
            leadingIcon != null || painter != null -> IconChip(accentColor, filled = chipStyle == ChipStyle.SOLID) {
                // Color.Unspecified means no override, so the icon takes the current
                // LocalContentColor. painter!! is reached only when leadingIcon is null, and this
                // branch then guarantees that painter is not null.
                val tint = if (iconTint == Color.Unspecified) LocalContentColor.current else iconTint
                if (leadingIcon != null) Icon(leadingIcon, null, Modifier.size(22.dp), tint)
                else Icon(painter!!, null, Modifier.size(22.dp), tint)
            }
        }
        // weight(1f) gives the text column the remaining width, which keeps the trailing content
        // and the chevron at the end of the row.
        Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(2.dp)) {
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
                // headline replaces the title text, but title is still a required argument. The
                // badge follows on the same line, 8.dp away.
                if (headline != null) headline() else Text(title, style = MaterialTheme.typography.bodyLarge)
                badge?.invoke()
            }
            if (subtitle != null) {
                Text(subtitle, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
            }
            supportingContent?.invoke()
        }
        // trailing is invoked with the row's RowScope, so it can use weight or align.
        trailing?.invoke(this)
        if (showChevron) ModernIcon(Icons.AutoMirrored.Filled.KeyboardArrowRight, IconRole.Muted)
    }
}

/** The card at the top of a screen: what the screen is for, with optional [trailing], [content] and [bottomContent]. */
@Composable
fun IntroCard(
    title: String,
    subtitle: String? = null,
    description: String,
    icon: ImageVector,
    accentColor: Color = MaterialTheme.colorScheme.primary,
    modifier: Modifier = Modifier,
    trailing: (@Composable () -> Unit)? = null,
    bottomContent: (@Composable () -> Unit)? = null,
    content: (@Composable ColumnScope.() -> Unit)? = null,
) {
    // Uses the larger heroCorner. The header row, description, content and bottomContent are
    // stacked 12.dp apart. content gets the inner column's scope, and bottomContent does not.
    SoftCard(modifier.fillMaxWidth(), cornerRadius = ModernUi.heroCorner) {
        Column(Modifier.padding(18.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
            Row(horizontalArrangement = Arrangement.spacedBy(14.dp), verticalAlignment = Alignment.CenterVertically) {
                // filled is not passed here, so this chip uses IconChip's own default.
                IconChip(accentColor, size = 48.dp) { Icon(icon, contentDescription = null) }
                Column(Modifier.weight(1f)) {
                    Text(title, style = MaterialTheme.typography.titleMedium)
                    if (subtitle != null) {
                        Text(subtitle, style = MaterialTheme.typography.labelMedium, color = accentColor)
                    }
                }
                // trailing sits at the end of the header row, after the weighted title column.
                trailing?.invoke()
            }
            Text(description, style = MaterialTheme.typography.bodyMedium, color = MaterialTheme.colorScheme.onSurfaceVariant)
            content?.invoke(this)
            bottomContent?.invoke()
        }
    }
}
