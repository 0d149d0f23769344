package com.miratra.mdm.ministore.data

import android.content.Context
import com.google.gson.Gson
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class MiniStoreCatalogClient @Inject constructor(
    @ApplicationContext private val context: Context,
    private val gson: Gson,
    private val preferences: MiniStorePreferences,
) {
    // H-B: fetch and verify the catalog; members as MiniStoreRepository calls them.
}
