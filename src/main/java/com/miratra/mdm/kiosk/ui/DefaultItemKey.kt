/*
 * Key function that returns null whatever item it is given.
 */
package com.miratra.mdm.kiosk.ui

public object DefaultItemKey : Function1<Any?, Void?> {
    override fun invoke(it: Any?): Void? {
        return null
    }
}
