/*
 * Shows a dashboard side effect to the user; a ToastMessage becomes a long-duration Android toast
 * built with the given context.
 */
package com.miratra.mdm.ui.screens.dashboard

import android.content.Context
import android.widget.Toast

internal suspend fun showDashboardSideEffect(
    context: Context,
    effect: DashboardSideEffect,
) {
    when (effect) {
        is DashboardSideEffect.ToastMessage -> {
            Toast.makeText(context, effect.message, Toast.LENGTH_LONG).show()
        }
    }
}
