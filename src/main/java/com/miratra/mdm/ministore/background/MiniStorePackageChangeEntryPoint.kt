/*
 * Hilt entry point that exposes five singleton-scoped collaborators to code that cannot take
 * constructor injection; each accessor returns the instance bound in SingletonComponent.
 */
package com.miratra.mdm.ministore.background

import com.miratra.mdm.appblocker.BlockedAppEnforcer
import com.miratra.mdm.appblocker.SystemUpdateAppBlocker
import com.miratra.mdm.appblocker.schedule.AppRestrictionCoordinator
import com.miratra.mdm.routes.domain.EmbeddedRouteApplier
import dagger.hilt.EntryPoint
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent

@EntryPoint
@InstallIn(SingletonComponent::class)
interface MiniStorePackageChangeEntryPoint {
    fun scheduler(): MiniStoreUpdateCheckScheduler
    fun restrictionCoordinator(): AppRestrictionCoordinator
    fun systemUpdateAppBlocker(): SystemUpdateAppBlocker
    fun blockedAppEnforcer(): BlockedAppEnforcer
    fun embeddedRouteApplier(): EmbeddedRouteApplier
}
