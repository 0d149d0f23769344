package com.miratra.mdm.routes.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import com.miratra.mdm.routes.data.PendingRouteChoice
import com.miratra.mdm.routes.data.RouteApplyMode
import kotlin.Unit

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
    override fun invoke(
        scope: LazyItemScope,
        index: Int,
        composer: Composer,
        changed: Int,
    ) {
        // dirty starts from the caller's change bits; it is only widened below where the caller
        // left the bits for scope or index unset.
        var dirty = changed
        sourceInformation(composer, "C148@6730L22:LazyDsl.kt#428nma")
        // The composer is asked about scope only when the caller gave no answer: 4 marks it
        // changed, 2 unchanged.
        if ((changed and 0xe) == 0) {
            dirty = dirty or if (composer.changed(scope)) 4 else 2
        }
        // Same for index: 0x20 marks it changed, 0x10 unchanged.
        if ((changed and 0x70) == 0) {
            dirty = dirty or if (composer.changed(index)) 0x20 else 0x10
        }
        // Skips the whole card only when neither scope nor index changed and the composer allows
        // skipping. The remembered callbacks then keep their last values.
        if ((dirty and 0x2db) == 0x92 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            if (isTraceInProgress()) {
                traceEventStart(-632812321, dirty, -1, "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:148)")
            }
            // index comes from the lazy list and must lie within items, or this throws.
            val route = items[index]
            // Every start of a replaceable group needs a matching end, in order. The card is
            // wrapped by this group and closed after RouteCard.
            composer.startReplaceableGroup(-522587170)
            sourceInformation(composer, "C*199@9878L64,200@9976L125,204@10137L73,205@10245L35,206@10312L29,207@10375L25,208@10443L36,209@10524L32,210@10595L23,211@10661L43,212@10735L2,213@10770L2,194@9600L1191:EmbeddedRoutesTab.kt#juyhgz")
            // Only the card whose route id matches pendingChoice gets its mode. Every other card,
            // and all cards when pendingChoice is null, get null.
            var activePending: RouteApplyMode? = null
            var pc = pendingChoice
            if (pc != null) {
                if (pc.routeId != route.route.id) {
                    pc = null
                }
                if (pc != null) {
                    activePending = pc.mode
                }
            }
            composer.startReplaceableGroup(-1633490746)
            sourceInformation(composer, "CC(remember):EmbeddedRoutesTab.kt#9igjgp")
            // The callback is rebuilt when onToggleApp or route changes, so it never calls with a
            // stale route id.
            val invalid1 = (composer.changed(onToggleApp)) or (composer.changedInstance(route))
            var remembered1 = composer.rememberedValue()
            if (invalid1 || remembered1 === Composer.Empty) {
                remembered1 = { packageName: String ->
                    onToggleApp(route.route.id, packageName)
                }
                composer.updateRememberedValue(remembered1)
            }
            val onToggle = remembered1 as (String) -> Unit
            composer.endReplaceableGroup()
            composer.startReplaceableGroup(-1746271574)
            sourceInformation(composer, "CC(remember):EmbeddedRoutesTab.kt#9igjgp")
            val invalid2 = (composer.changed(onLoadPickableApps)) or (composer.changedInstance(route))
            var remembered2 = composer.rememberedValue()
            if (invalid2 || remembered2 === Composer.Empty) {
                // addAppsTarget is set before onLoadPickableApps runs, so the route is already
                // stored when loading starts.
                remembered2 = {
                    addAppsTarget.value = route
                    onLoadPickableApps()
                }
                composer.updateRememberedValue(remembered2)
            }
            val onAddAppsClicked = remembered2 as () -> Unit
            composer.endReplaceableGroup()
            composer.startReplaceableGroup(-1633490746)
            sourceInformation(composer, "CC(remember):EmbeddedRoutesTab.kt#9igjgp")
            val invalid3 = (composer.changed(onRemoveAppFromRoute)) or (composer.changedInstance(route))
            var remembered3 = composer.rememberedValue()
            if (invalid3 || remembered3 === Composer.Empty) {
                remembered3 = { pkg: String ->
                    onRemoveAppFromRoute(route.route.id, pkg)
                }
                composer.updateRememberedValue(remembered3)
            }
            val onRemoveApp = remembered3 as (String) -> Unit
            composer.endReplaceableGroup()
            composer.startReplaceableGroup(-1633490746)
            sourceInformation(composer, "CC(remember):EmbeddedRoutesTab.kt#9igjgp")
            val invalid4 = (composer.changed(onDownload)) or (composer.changedInstance(route))
            var remembered4 = composer.rememberedValue()
            if (invalid4 || remembered4 === Composer.Empty) {
                remembered4 = { onDownload(route.route.id) }
                composer.updateRememberedValue(remembered4)
            }
            val onOpenDownload = remembered4 as () -> Unit
            composer.endReplaceableGroup()
            composer.startReplaceableGroup(-1633490746)
            sourceInformation(composer, "CC(remember):EmbeddedRoutesTab.kt#9igjgp")
            // Only route is captured besides the shared state holder, so only a changed route
            // forces a new lambda.
            val invalid5 = composer.changedInstance(route)
            var remembered5 = composer.rememberedValue()
            if (invalid5 || remembered5 === Composer.Empty) {
                remembered5 = { pendingApply.value = route }
                composer.updateRememberedValue(remembered5)
            }
            val openApplyDialog = remembered5 as () -> Unit
            composer.endReplaceableGroup()
            composer.startReplaceableGroup(5004770)
            sourceInformation(composer, "CC(remember):EmbeddedRoutesTab.kt#9igjgp")
            // This callback only sets a shared flag and captures no route, so it is created once
            // and never rebuilt.
            var remembered6 = composer.rememberedValue()
            if (remembered6 === Composer.Empty) {
                remembered6 = { pendingRelease.value = true }
                composer.updateRememberedValue(remembered6)
            }
            val openReleaseDialog = remembered6 as () -> Unit
            composer.endReplaceableGroup()
            composer.startReplaceableGroup(-1633490746)
            sourceInformation(composer, "CC(remember):EmbeddedRoutesTab.kt#9igjgp")
            val invalid7 = composer.changedInstance(route)
            var remembered7 = composer.rememberedValue()
            if (invalid7 || remembered7 === Composer.Empty) {
                remembered7 = { pendingNetworkApply.value = route }
                composer.updateRememberedValue(remembered7)
            }
            val openNetworkApply = remembered7 as () -> Unit
            composer.endReplaceableGroup()
            composer.startReplaceableGroup(5004770)
            sourceInformation(composer, "CC(remember):EmbeddedRoutesTab.kt#9igjgp")
            var remembered8 = composer.rememberedValue()
            if (remembered8 === Composer.Empty) {
                remembered8 = { pendingNetworkRelease.value = true }
                composer.updateRememberedValue(remembered8)
            }
            val openNetworkRelease = remembered8 as () -> Unit
            composer.endReplaceableGroup()
            composer.startReplaceableGroup(5004770)
            sourceInformation(composer, "CC(remember):EmbeddedRoutesTab.kt#9igjgp")
            var remembered9 = composer.rememberedValue()
            if (remembered9 === Composer.Empty) {
                remembered9 = { showModeInfo.value = true }
                composer.updateRememberedValue(remembered9)
            }
            val showInfo = remembered9 as () -> Unit
            composer.endReplaceableGroup()
            composer.startReplaceableGroup(-1633490746)
            sourceInformation(composer, "CC(remember):EmbeddedRoutesTab.kt#9igjgp")
            // The callback is rebuilt when onReapplySiteLimit or route changes, keeping the route
            // id current.
            val invalid10 = (composer.changed(onReapplySiteLimit)) or (composer.changedInstance(route))
            var remembered10 = composer.rememberedValue()
            if (invalid10 || remembered10 === Composer.Empty) {
                remembered10 = { onReapplySiteLimit(route.route.id) }
                composer.updateRememberedValue(remembered10)
            }
            val onReapply = remembered10 as () -> Unit
            composer.endReplaceableGroup()
            composer.startReplaceableGroup(1849434622)
            sourceInformation(composer, "CC(remember):EmbeddedRoutesTab.kt#9igjgp")
            // Two empty callbacks fill RouteCard's last two callback slots. They are remembered
            // once so their identity stays the same across recompositions.
            var remembered11 = composer.rememberedValue()
            if (remembered11 === Composer.Empty) {
                remembered11 = {}
                composer.updateRememberedValue(remembered11)
            }
            val noop1 = remembered11 as () -> Unit
            composer.endReplaceableGroup()
            composer.startReplaceableGroup(1849434622)
            sourceInformation(composer, "CC(remember):EmbeddedRoutesTab.kt#9igjgp")
            var remembered12 = composer.rememberedValue()
            if (remembered12 === Composer.Empty) {
                remembered12 = {}
                composer.updateRememberedValue(remembered12)
            }
            val noop2 = remembered12 as () -> Unit
            composer.endReplaceableGroup()
            // Arguments are passed by position, so their order must follow RouteCard's parameter
            // order.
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
                composer,
                0x30000000,
                0x361B0,
            )
            composer.endReplaceableGroup()
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        }
    }
}
