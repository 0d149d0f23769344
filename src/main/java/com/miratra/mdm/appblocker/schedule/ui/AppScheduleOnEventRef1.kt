/*
 * Lets code that takes a plain (AppScheduleEvent) -> Unit callback send each event straight to the
 * view model.
 */
package com.miratra.mdm.appblocker.schedule.ui

/**
 * Forwards schedule events to [AppScheduleViewModel.onEvent].
 */
internal class AppScheduleOnEventRef1(private val viewModel: AppScheduleViewModel) : (AppScheduleEvent) -> Unit {
    override operator fun invoke(event: AppScheduleEvent): Unit = viewModel.onEvent(event)
}
