package com.miratra.mdm.appblocker.schedule.ui

/**
 * Toggles the selection of [app] in the rule being edited.
 */
internal class AppScheduleToggleAction(private val onEvent: (AppScheduleEvent) -> Unit, private val app: SchedulableApp) : () -> Unit {
    /**
     * The event carries only the package name, so apps are identified by package.
     */
    override operator fun invoke(): Unit = onEvent(AppScheduleEvent.ToggleApp(app.packageName))
}
