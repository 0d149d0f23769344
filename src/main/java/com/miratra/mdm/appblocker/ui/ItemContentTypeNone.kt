/*
 * Content-type lookup that returns null for any item, so no content type is set.
 */
package com.miratra.mdm.appblocker.ui

internal object ItemContentTypeNone : Function1<Any?, Nothing?> {
    override fun invoke(item: Any?): Nothing? {
        return null
    }
}
