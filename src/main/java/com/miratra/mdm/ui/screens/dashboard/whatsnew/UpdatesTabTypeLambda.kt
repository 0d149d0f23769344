package com.miratra.mdm.ui.screens.dashboard.whatsnew

// Content type of every release item is null; the item is still looked up by index.
class UpdatesTabTypeLambda(
    private val items: List<ReleaseNote>
) : Function1<Int, Any?> {
    /**
     * The lookup makes an out-of-range index throw here too.
     */
    override fun invoke(index: Int): Any? = null.also { items[index] }
}
