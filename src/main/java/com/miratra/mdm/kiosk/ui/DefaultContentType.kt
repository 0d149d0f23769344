/*
 * Content-type function that returns null whatever item it receives.
 */
package com.miratra.mdm.kiosk.ui

public object DefaultContentType : Function1<Any?, Void?> {
    override fun invoke(it: Any?): Void? {
        return null
    }
}
