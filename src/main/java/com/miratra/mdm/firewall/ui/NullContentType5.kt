/*
 * Returns null as the content type for any item passed in.
 */
package com.miratra.mdm.firewall.ui

object NullContentType5 : Function1<Any?, Void?> {
    override fun invoke(item: Any?): Void? = null
}
