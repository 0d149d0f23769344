package com.miratra.mdm.ministore.background

import android.content.Context
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class MiniStoreUpdateCheckScheduler @Inject constructor(
    @ApplicationContext private val context: Context,
) {
    fun enqueuePackageChanged(packageName: String, action: String, isReplacing: Boolean): Unit = TODO("store issue: H-B")
}
