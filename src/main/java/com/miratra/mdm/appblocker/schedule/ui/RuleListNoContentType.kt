/*
 * Content-type function that ignores its input and always returns null.
 */
package com.miratra.mdm.appblocker.schedule.ui

internal object RuleListNoContentType : (Any?) -> Any? {
    override fun invoke(value: Any?): Any? = null
}
