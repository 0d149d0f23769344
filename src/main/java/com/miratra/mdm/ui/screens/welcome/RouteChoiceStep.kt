/*
 * A welcome-flow step where the user picks one route from the given list and an apply mode, then
 * either continues with that choice or skips. RouteChoiceStep holds the selected route id and the
 * mode in saveable state. It renders one RouteChoiceCard per route and gives the same state to
 * RouteChoiceFooter, whose continue action turns it into a PendingRouteChoice for onFinish. There
 * is one mode value shared by all cards, so moving the selection to another card keeps the last
 * chosen mode. Only the selected card expands to show the mode tabs.
 */
package com.miratra.mdm.ui.screens.welcome

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.expandVertically
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.shrinkVertically
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Apps
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.DirectionsBus
import androidx.compose.material.icons.filled.DirectionsCar
import androidx.compose.material.icons.filled.Email
import androidx.compose.material.icons.filled.Language
import androidx.compose.material.icons.filled.Navigation
import androidx.compose.material.icons.filled.RadioButtonUnchecked
import androidx.compose.material.icons.filled.VideoCall
import androidx.compose.material.icons.filled.Wifi
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.miratra.mdm.R
import com.miratra.mdm.routes.data.PendingRouteChoice
import com.miratra.mdm.routes.data.RouteApplyMode
import com.miratra.mdm.routes.model.EmbeddedRoute
import com.miratra.mdm.routes.ui.routeAccent
import com.miratra.mdm.ui.theme.BrandTopBar
import com.miratra.mdm.ui.theme.GhostButton
import com.miratra.mdm.ui.theme.ModernUi
import com.miratra.mdm.ui.theme.PrimaryButton
import com.miratra.mdm.ui.theme.RowChip
import com.miratra.mdm.ui.theme.SegmentOption
import com.miratra.mdm.ui.theme.SegmentedTabs
import com.miratra.mdm.ui.theme.isShortScreen

/**
 * Reports the result through onFinish: a PendingRouteChoice built from the current selection on
 * continue, or null on skip. When existingChoice is given, its route and mode are preselected, so
 * returning to this step shows the earlier answer.
 */
@Composable
internal fun RouteChoiceStep(
    routes: List<EmbeddedRoute>,
    onFinish: (PendingRouteChoice?) -> Unit,
    existingChoice: PendingRouteChoice? = null,
    onBack: (() -> Unit)? = null,
) {
    // Starts as null when there is no existing choice, which disables continue until a card is
    // tapped. rememberSaveable keeps the selection across configuration changes.
    var selectedRouteId by rememberSaveable {
        mutableStateOf(existingChoice?.routeId)
    }
    // Defaults to APPS when there is no earlier choice. This one value is passed to every card, so
    // it is not stored per route.
    var selectedMode by rememberSaveable {
        mutableStateOf(existingChoice?.mode ?: RouteApplyMode.APPS)
    }

    // The footer is built from the current state on each recomposition, so canContinue follows
    // selectedRouteId without extra bookkeeping.
    Scaffold(
        topBar = {
            BrandTopBar(
                title = stringResource(R.string.welcome_routes_title),
                onBack = onBack,
                subtitle = stringResource(R.string.welcome_routes_bar_subtitle),
            )
        },
        bottomBar = {
            val canContinue = selectedRouteId != null
            RouteChoiceFooter(
                canContinue = canContinue,
                onContinue = {
                    val id = selectedRouteId ?: return@RouteChoiceFooter
                    onFinish(
                        PendingRouteChoice(
                            routeId = id,
                            mode = selectedMode,
                        ),
                    )
                },
                onSkip = { onFinish(null) },
            )
        },
        containerColor = MaterialTheme.colorScheme.background,
    ) { padding ->
        LazyColumn(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding),
            contentPadding = PaddingValues(start = 16.dp, top = 16.dp, end = 16.dp, bottom = 16.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            // The fixed string keys sit in the same key space as route ids. A route whose id
            // equals "intro" or "custom_hint", or two routes with the same id, would give the
            // LazyColumn a duplicate key, which it rejects.
            item(key = "intro") {
                WelcomeStepIntro(
                    title = stringResource(R.string.welcome_routes_title),
                    description = stringResource(R.string.welcome_routes_description),
                    subtitle = stringResource(R.string.welcome_routes_subtitle),
                )
            }

            // Tapping a card only moves the selection to that route. Tapping the selected card
            // again keeps it selected, so no path returns to having nothing selected. A mode
            // change from the selected card updates the shared mode.
            items(routes, key = { it.id }) { route ->
                val selected = route.id == selectedRouteId
                RouteChoiceCard(
                    route = route,
                    selected = selected,
                    mode = selectedMode,
                    onClick = {
                        selectedRouteId = route.id
                    },
                    onModeChange = { selectedMode = it },
                )
            }

            // Always placed after every route card, whether or not the route list is empty.
            item(key = "custom_hint") {
                WelcomeInfoBanner(
                    title = stringResource(R.string.welcome_routes_custom_title),
                    body = stringResource(R.string.welcome_routes_custom_body),
                )
            }
        }
    }
}

/**
 * The continue button is enabled only when canContinue is true. Skip is always enabled.
 */
@Composable
private fun RouteChoiceFooter(
    canContinue: Boolean,
    onContinue: () -> Unit,
    onSkip: () -> Unit,
) {
    Surface(
        color = MaterialTheme.colorScheme.surface,
        shadowElevation = 8.dp,
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .navigationBarsPadding()
                .padding(start = 16.dp, end = 16.dp, top = 12.dp, bottom = 12.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // The short after-setup note appears only once a route is selected, so the footer
            // grows by one line on the first selection.
            if (canContinue) {
                Text(
                    text = stringResource(R.string.welcome_routes_after_setup_short),
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    textAlign = TextAlign.Center,
                    modifier = Modifier.fillMaxWidth(),
                )
            }
            // On short screens the two buttons share one row, each weighted 1f to take half the
            // width. Otherwise they are stacked at full width, which takes more vertical space.
            if (isShortScreen()) {
                Row(
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.Top,
                ) {
                    PrimaryButton(
                        text = stringResource(R.string.welcome_routes_continue),
                        onClick = onContinue,
                        modifier = Modifier.weight(1f),
                        enabled = canContinue,
                    )
                    GhostButton(
                        text = stringResource(R.string.welcome_routes_skip),
                        onClick = onSkip,
                        modifier = Modifier.weight(1f),
                    )
                }
            } else {
                PrimaryButton(
                    text = stringResource(R.string.welcome_routes_continue),
                    onClick = onContinue,
                    modifier = Modifier.fillMaxWidth(),
                    enabled = canContinue,
                )
                GhostButton(
                    text = stringResource(R.string.welcome_routes_skip),
                    onClick = onSkip,
                    modifier = Modifier.fillMaxWidth(),
                )
            }
        }
    }
}

/**
 * Draws one selectable route. The selected state adds an accent border, a higher shadow, an
 * unclamped description and the mode tabs.
 */
@Composable
private fun RouteChoiceCard(
    route: EmbeddedRoute,
    selected: Boolean,
    mode: RouteApplyMode,
    onClick: () -> Unit,
    onModeChange: (RouteApplyMode) -> Unit,
) {
    // Used for the border, the icon chip, the apps summary text and the check icon, so every
    // accent on the card matches the route.
    val accent = routeAccent(route)
    val shape = RoundedCornerShape(ModernUi.cardCorner)

    // Default-selected app labels, followed by a count of the remaining apps
    val routeApps = route.apps.filter { it.defaultOn }
    // Counts the route's apps that are not default-on. They are summarised as a number rather than
    // listed by label.
    val extraApps = route.apps.size - routeApps.size
    // Example: apps A and B are default-on and C is not, giving "A · B · " followed by the
    // more-apps string for 1. With no default-on apps and two others, only the more-apps string
    // for 2 appears, with no leading separator. With no apps at all the summary is empty and its
    // Text is skipped below.
    val appsSummary = routeApps.joinToString(" · ") { it.label } +
        if (extraApps > 0) {
            (if (routeApps.isNotEmpty()) " · " else "") +
                stringResource(R.string.welcome_routes_more_apps, extraApps)
        } else {
            ""
        }

    Surface(
        onClick = onClick,
        modifier = Modifier
            .fillMaxWidth()
            .then(
                if (selected) {
                    // The 2dp border uses the same shape as the Surface so it follows the rounded
                    // corners. Unselected cards get the empty Modifier, which adds nothing.
                    Modifier.border(2.dp, accent, shape)
                } else {
                    Modifier
                },
            ),
        shape = shape,
        color = MaterialTheme.colorScheme.surface,
        shadowElevation = if (selected) 4.dp else 2.dp,
    ) {
        Column(modifier = Modifier.padding(14.dp)) {
            Row(verticalAlignment = Alignment.Top) {
                RowChip(
                    accent = accent,
                    icon = routeIcon(route),
                )
                Spacer(Modifier.width(12.dp))
                Column(modifier = Modifier.weight(1f)) {
                    Text(
                        text = route.title,
                        style = MaterialTheme.typography.titleSmall,
                        fontWeight = FontWeight.SemiBold,
                        color = MaterialTheme.colorScheme.onSurface,
                    )
                    // A blank description skips both the spacer and the text, so the card does not
                    // show an empty gap.
                    if (route.description.isNotBlank()) {
                        Spacer(Modifier.height(2.dp))
                        // Unselected cards clamp the description to two lines with an ellipsis.
                        // The selected card shows it in full.
                        Text(
                            text = route.description,
                            style = MaterialTheme.typography.bodySmall,
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            maxLines = if (selected) Int.MAX_VALUE else 2,
                            overflow = TextOverflow.Ellipsis,
                        )
                    }
                    // Hidden when the route has no apps, because the summary is then empty.
                    if (appsSummary.isNotBlank()) {
                        Spacer(Modifier.height(4.dp))
                        Text(
                            text = appsSummary,
                            style = MaterialTheme.typography.labelMedium,
                            color = accent,
                            maxLines = 2,
                            overflow = TextOverflow.Ellipsis,
                        )
                    }
                }
                Spacer(Modifier.width(8.dp))
                // Purely visual, so contentDescription is null. It shows a filled check in the
                // accent colour when selected and an outline circle otherwise.
                Icon(
                    if (selected) Icons.Filled.CheckCircle else Icons.Filled.RadioButtonUnchecked,
                    contentDescription = null,
                    modifier = Modifier.size(22.dp),
                    tint = if (selected) accent else MaterialTheme.colorScheme.outlineVariant,
                )
            }

            // The tabs appear only on the selected card. Because the mode is shared, any card that
            // becomes selected shows the mode last picked on a different card.
            AnimatedVisibility(
                visible = selected,
                enter = fadeIn() + expandVertically(),
                exit = fadeOut() + shrinkVertically(),
            ) {
                Column(modifier = Modifier.padding(top = 12.dp)) {
                    // Tab order defines the mapping: index 1 is NETWORK and index 0 is APPS. Any
                    // mode other than NETWORK shows as the first tab, so reordering the options
                    // requires changing both the selectedIndex and onSelect conversions.
                    SegmentedTabs(
                        options = listOf(
                            SegmentOption(
                                stringResource(R.string.welcome_routes_mode_apps),
                                Icons.Filled.Apps,
                            ),
                            SegmentOption(
                                stringResource(R.string.welcome_routes_mode_network),
                                Icons.Filled.Wifi,
                            ),
                        ),
                        selectedIndex = if (mode == RouteApplyMode.NETWORK) 1 else 0,
                        onSelect = { index ->
                            onModeChange(
                                if (index == 1) RouteApplyMode.NETWORK else RouteApplyMode.APPS,
                            )
                        },
                    )
                    Spacer(Modifier.height(8.dp))
                    // The explanation below the tabs follows the current mode, so it changes
                    // immediately when a tab is picked.
                    Text(
                        text = stringResource(
                            if (mode == RouteApplyMode.NETWORK) {
                                R.string.welcome_routes_mode_network_desc
                            } else {
                                R.string.welcome_routes_mode_apps_desc
                            },
                        ),
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                }
            }
        }
    }
}

/**
 * Six fixed route ids get their own icon. Any other id falls back to the generic Apps icon, so a
 * route whose id is not listed here still shows an icon.
 */
private fun routeIcon(route: EmbeddedRoute): ImageVector = when (route.id) {
    "mail" -> Icons.Filled.Email
    "transit" -> Icons.Filled.DirectionsBus
    "waze" -> Icons.Filled.Navigation
    "car" -> Icons.Filled.DirectionsCar
    "netfree" -> Icons.Filled.Language
    "meet" -> Icons.Filled.VideoCall
    else -> Icons.Filled.Apps
}
