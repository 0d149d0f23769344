package com.miratra.mdm.appblocker.schedule.ui

// Default content type for the rule editor's app items: none.
internal object AppScheduleItemNoKey : (Any) -> Nothing? {
    /**
     * A null content type puts every item in one reusable group.
     */
    override fun invoke(item: Any): Nothing? = null
}
