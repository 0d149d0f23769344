/*
 * Content type function that gives every connection history entry the null type.
 */
package com.miratra.mdm.firewall.ui

import com.miratra.mdm.firewall.model.ConnectionHistory

internal val RecentDestinationContentTypeNone: (ConnectionHistory) -> Any? = { null }
