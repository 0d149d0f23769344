package com.miratra.mdm.ui.screens.dashboard

/** One-off effects the dashboard screen shows through [showDashboardSideEffect]. */
sealed interface DashboardSideEffect {
    data class ToastMessage(val message: String) : DashboardSideEffect
}
