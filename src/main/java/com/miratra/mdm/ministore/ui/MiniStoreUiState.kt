package com.miratra.mdm.ministore.ui

import com.miratra.mdm.ministore.data.CatalogSourceState
import com.miratra.mdm.ministore.data.ManagedInstalledApp
import com.miratra.mdm.ministore.data.PlaySourceState
import com.miratra.mdm.ministore.install.UpdateJobProgress
import com.miratra.mdm.utils.update.UpdateInfo
import java.util.Locale

/**
 * The store screen: a gated, empty list until access is granted and the first check returns.
 */
data class MiniStoreUiState(
    /** The password check passed, or none was needed. */
    val accessGranted: Boolean = false,
    /** The settings lock keeps the store closed. */
    val isLocked: Boolean = false,
    /** Non-null while the password prompt for this purpose is open. */
    val passwordPurpose: MiniStorePasswordPurpose? = null,
    val passwordError: String? = null,
    val isVerifyingPassword: Boolean = false,
    val isLoading: Boolean = false,

    val allApps: List<ManagedInstalledApp> = emptyList(),
    /** This app's own row; its update is installed through [selfUpdateInfo]. */
    val selfUpdate: ManagedInstalledApp? = null,
    val selfUpdateInfo: UpdateInfo? = null,
    val catalogState: CatalogSourceState? = null,
    val playState: PlaySourceState? = null,
    val playConfigured: Boolean = false,
    val playAccount: String? = null,

    val selectedCategory: MiniStoreCategory = MiniStoreCategory.ALL,
    val searchQuery: String = "",

    /** Packages kept out of store updates. */
    val blacklist: Set<String> = emptySet(),
    val blacklistMode: Boolean = false,
    val blacklistQuery: String = "",

    /** The update runner's published jobs, its front job and every package it holds. */
    val syncJobs: List<UpdateJobProgress> = emptyList(),
    val curatedCurrentJob: UpdateJobProgress? = null,
    val queuedLabels: Set<String> = emptySet(),

    val pendingSensitiveUpdate: PendingSensitiveUpdate? = null,
    val pendingSignatureMismatch: PendingSignatureMismatch? = null,
    val message: String? = null,
) {
    /** The apps the store manages: every app that is not on the blacklist. */
    val managedApps: List<ManagedInstalledApp>
        get() = allApps.filterNot { it.packageName in blacklist }

    val updatableApps: List<ManagedInstalledApp>
        get() = managedApps.filter { it.update != null }

    val updateCount: Int get() = updatableApps.size
    val userAppCount: Int get() = managedApps.count { !it.isSystem }
    val systemAppCount: Int get() = managedApps.count { it.isSystem }

    /**
     * The managed apps of [selectedCategory] whose name or package name holds [searchQuery],
     * ignoring case.
     */
    val displayedApps: List<ManagedInstalledApp>
        get() {
            val query = searchQuery.trim().lowercase(Locale.ROOT)
            return managedApps.filter { app ->
                when (selectedCategory) {
                    MiniStoreCategory.ALL -> true
                    MiniStoreCategory.USER -> !app.isSystem
                    MiniStoreCategory.SYSTEM -> app.isSystem
                }
            }.filter { app -> query.isEmpty() || app.matches(query) }
        }

    /** Every app whose name or package name holds [blacklistQuery], ignoring case. */
    val blacklistCandidates: List<ManagedInstalledApp>
        get() {
            val query = blacklistQuery.trim().lowercase(Locale.ROOT)
            return allApps.filter { query.isEmpty() || it.matches(query) }
        }

    private fun ManagedInstalledApp.matches(query: String): Boolean =
        displayName.lowercase(Locale.ROOT).contains(query) ||
            packageName.lowercase(Locale.ROOT).contains(query)
}
