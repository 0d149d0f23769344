/*
 * Supplies a key function that returns null for whatever item it gets.
 */
package com.miratra.mdm.routes.ui

val DefaultItemKey: (Any?) -> Any? = { null }
