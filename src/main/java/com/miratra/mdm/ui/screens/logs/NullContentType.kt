package com.miratra.mdm.ui.screens.logs

// Content type of every log list item: always null.
object NullContentType : Function1<Any?, Nothing?> {
    /**
     * Ignores its argument, so every item shares the same null content type.
     */
    override fun invoke(it: Any?): Nothing? {
        return null
    }
}
