package com.miratra.mdm.provisioning

import android.content.ComponentName
import android.content.Intent

/**
 * A settings screen resolved to an explicit component, launched in a new task.
 */
internal data class LocatedSettingsScreen(
    val kind: SettingsScreenKind,
    val component: ComponentName,
    val source: SettingsScreenSource,
) {
    val ownerPackage: String = component.packageName

    /**
     * FLAG_ACTIVITY_NEW_TASK lets this intent start even from a non-Activity context, such as an
     * application context.
     */
    fun toIntent(): Intent =
        Intent()
            .setComponent(component)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
}
