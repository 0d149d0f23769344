/*
 * Supplies a content-type function that returns null for any item.
 */
package com.miratra.mdm.routes.ui

val DefaultItemContentType: (Any?) -> Any? = { null }
