/*
 * Flow collector that recreates the activity on a language-change side effect, so resources
 * reload; other effects and a null activity do nothing.
 */
package com.miratra.mdm.ui.screens.settings

import android.app.Activity
import com.miratra.mdm.ui.screens.updatesettings.UpdateSettingsSideEffect
import kotlinx.coroutines.flow.FlowCollector

internal class LanguageChangeCollector(
    private val activity: Activity?,
) : FlowCollector<UpdateSettingsSideEffect> {
    override suspend fun emit(value: UpdateSettingsSideEffect) {
        if (value is UpdateSettingsSideEffect.LanguageChanged) {
            activity?.recreate()
        }
    }
}
