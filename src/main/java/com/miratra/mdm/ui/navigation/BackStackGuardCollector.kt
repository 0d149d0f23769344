package com.miratra.mdm.ui.navigation

import androidx.navigation.NavHostController
import kotlinx.coroutines.flow.FlowCollector

// Returns to the dashboard when the current route is neither a start, self-guarded nor public route.
private class BackStackGuardCollector(
    private val navController: NavHostController,
) : FlowCollector<Unit> {
    override suspend fun emit(value: Unit) {
        // Null when there is no current entry, which leaves the stack alone.
        val route = navController.currentBackStackEntry?.destination?.route
        if (
            route != null &&
            route != "dashboard" &&
            route != "setup" &&
            route !in SELF_GUARDED_ROUTES &&
            route !in PUBLIC_ROUTES
        ) {
            // Keeps the dashboard entry itself; if dashboard is not on the back stack, nothing is
            // popped.
            navController.popBackStack("dashboard", inclusive = false)
        }
    }
}
