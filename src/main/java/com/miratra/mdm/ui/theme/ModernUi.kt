package com.miratra.mdm.ui.theme

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/** Shared visual constants for the management console screens. */
object ModernUi {
    /** Standard screen padding, with a larger bottom inset. */
    val screenPadding = PaddingValues(start = 16.dp, top = 16.dp, end = 16.dp, bottom = 32.dp)

    /** Default card corner radius. */
    val cardCorner = 22.dp

    /** Corner radius of chips. */
    val chipCorner = 16.dp

    /** Corner radius of the hero band. */
    val heroCorner = 30.dp

    /** Corner radius of buttons. */
    val buttonCorner = 16.dp

    /** Corner radius of input and info fields. */
    val fieldCorner = 18.dp

    /** Start inset of row dividers. */
    val rowDividerInset = 68.dp

    /** Screen heights at or under this value count as short screens. */
    val shortScreenHeight = 480.dp

    /** Vertical brand gradient from start through mid to end color. */
    val brandBrush: Brush
        get() = Brush.verticalGradient(listOf(BrandGradientStart, BrandGradientMid, BrandGradientEnd))
}

/** The screens' top bar on the brand colour: a back arrow when [onBack] is given, then title, subtitle and [actions]. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun BrandTopBar(
    title: String,
    onBack: (() -> Unit)? = null,
    subtitle: String? = null,
    actions: @Composable RowScope.() -> Unit = ComposableSingletonsModernUiKt.emptyRowContent,
) {
    TopAppBar(
        title = {
            Column {
                Text(title, style = MaterialTheme.typography.titleLarge)
                if (subtitle != null) Text(subtitle, style = MaterialTheme.typography.bodySmall)
            }
        },
        navigationIcon = { if (onBack != null) IconButton(onClick = onBack, content = ComposableSingletonsModernUiKt.backIcon) },
        actions = actions,
        colors = TopAppBarDefaults.topAppBarColors(
            containerColor = BrandGradientMid,
            titleContentColor = Color.White,
            navigationIconContentColor = Color.White,
            actionIconContentColor = Color.White,
        ),
    )
}
