/*
 * Renders the row at a given index of a lazy list as a RouteCard, and adapts a composable lambda
 * to the four-argument form used to call lazy item content. Each row works out its pending apply
 * mode from the shared pending choice. It then builds remembered callbacks that either forward the
 * route id to the caller's handlers or write into the shared MutableState holders that open
 * dialogs. Those holders belong to the caller, and this class only assigns their values.
 */
package com.miratra.mdm.routes.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.internal.ComposableLambda
import androidx.compose.runtime.remember
import com.miratra.mdm.routes.data.PendingRouteChoice
import com.miratra.mdm.routes.data.RouteApplyMode

// Item content of the routes list: renders one RouteCard per route with remembered callbacks.
class RouteItemContent(
    private val items: List<EmbeddedRouteState>,
    private val state: EmbeddedRoutesUiState,
    private val appliedRouteId: String?,
    private val pendingChoice: PendingRouteChoice?,
    private val onToggleApp: (String, String) -> Unit,
    private val onLoadPickableApps: () -> Unit,
    private val onRemoveAppFromRoute: (String, String) -> Unit,
    private val onDownload: (String) -> Unit,
    private val onReapplySiteLimit: (String) -> Unit,
    private val addAppsTarget: MutableState<EmbeddedRouteState?>,
    private val pendingApply: MutableState<EmbeddedRouteState?>,
    private val pendingRelease: MutableState<Boolean>,
    private val pendingNetworkApply: MutableState<EmbeddedRouteState?>,
    private val pendingNetworkRelease: MutableState<Boolean>,
    private val showModeInfo: MutableState<Boolean>,
) : Function4<LazyItemScope, Int, Composer, Int, Unit> {
    /**
     * Reads items[index] with no bounds check, so index must lie within the list. Most remember
     * calls are keyed on the route, so those callbacks are rebuilt when a row's route changes.
     */
    private val content: @Composable LazyItemScope.(Int) -> Unit = { index ->
        val route = items[index]
        var activePending: RouteApplyMode? = null
        var pc = pendingChoice
        if (pc != null) {
            // A pending choice applies to one route only and is dropped for any other row. For
            // example, a choice made for route A leaves activePending null on route B's card.
            if (pc.routeId != route.route.id) {
                pc = null
            }
            if (pc != null) {
                activePending = pc.mode
            }
        }
        val onToggle = remember(onToggleApp, route) {
            { packageName: String ->
                onToggleApp(route.route.id, packageName)
            }
        }
        val onAddAppsClicked = remember(onLoadPickableApps, route) {
            {
                // Records which route the add-apps action targets, then requests the list of
                // pickable apps.
                addAppsTarget.value = route
                onLoadPickableApps()
            }
        }
        val onRemoveApp = remember(onRemoveAppFromRoute, route) {
            { pkg: String ->
                onRemoveAppFromRoute(route.route.id, pkg)
            }
        }
        val onOpenDownload = remember(onDownload, route) { { onDownload(route.route.id) } }
        val openApplyDialog = remember(route) { { pendingApply.value = route } }
        val openReleaseDialog = remember { { pendingRelease.value = true } }
        val openNetworkApply = remember(route) { { pendingNetworkApply.value = route } }
        val openNetworkRelease = remember { { pendingNetworkRelease.value = true } }
        val showInfo = remember { { showModeInfo.value = true } }
        val onReapply = remember(onReapplySiteLimit, route) { { onReapplySiteLimit(route.route.id) } }
        val noop1 = remember { {} }
        val noop2 = remember { {} }
        RouteCard(
            route,
            state,
            appliedRouteId,
            activePending,
            onToggle,
            onAddAppsClicked,
            onRemoveApp,
            onOpenDownload,
            openApplyDialog,
            openReleaseDialog,
            openNetworkApply,
            openNetworkRelease,
            showInfo,
            onReapply,
            noop1,
            noop2,
        )
    }

    /**
     * Forwards the scope, index, composer and change flags to the composable lambda held in
     * content, which is cast to ComposableLambda so that it can take the composer arguments.
     */
    override fun invoke(
        scope: LazyItemScope,
        index: Int,
        composer: Composer,
        changed: Int,
    ) {
        (content as ComposableLambda).invoke(scope, index, composer, changed)
    }
}
