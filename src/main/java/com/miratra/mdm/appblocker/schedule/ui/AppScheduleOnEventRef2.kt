/*
 * Behaves exactly like AppScheduleOnEventRef1: each call passes the event once to the view model's
 * onEvent.
 */
package com.miratra.mdm.appblocker.schedule.ui

/**
 * Forwards schedule events to [AppScheduleViewModel.onEvent].
 */
internal class AppScheduleOnEventRef2(private val viewModel: AppScheduleViewModel) : (AppScheduleEvent) -> Unit {
    override operator fun invoke(event: AppScheduleEvent): Unit = viewModel.onEvent(event)
}
