/*
 * Suspending handler for settings side effects: a NavigateBack effect calls the onNavigateBack
 * callback.
 */
package com.miratra.mdm.ui.screens.settings

internal class SettingsSideEffectHandler(
    private val onNavigateBack: () -> Unit,
) : suspend (SettingsSideEffect) -> Unit {
    override suspend fun invoke(effect: SettingsSideEffect) {
        when (effect) {
            is SettingsSideEffect.NavigateBack -> onNavigateBack()
        }
    }
}
