package com.miratra.mdm.appblocker.ui

// Content type used when the list items declare none: always null.
object ItemDefaultContentType : (Any?) -> Nothing? { override fun invoke(item: Any?): Nothing? = null }
