/*
 * Content type function that returns null for every item, whatever it is.
 */
package com.miratra.mdm.firewall.ui

object NullContentType13 : Function1<Any?, Void?> {
    override fun invoke(item: Any?): Void? = null
}
