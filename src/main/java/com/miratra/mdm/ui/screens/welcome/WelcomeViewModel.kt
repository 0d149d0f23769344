package com.miratra.mdm.ui.screens.welcome

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.miratra.mdm.data.repository.SettingsRepository
import com.miratra.mdm.routes.data.PendingRouteChoice
import com.miratra.mdm.routes.data.RouteRepository
import com.miratra.mdm.routes.model.EmbeddedRoute
import com.miratra.mdm.routes.model.EmbeddedRouteCatalog
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.launch

@HiltViewModel
class WelcomeViewModel @Inject constructor(
    private val settingsRepository: SettingsRepository,
    private val routeRepository: RouteRepository,
) : ViewModel() {

    /** The embedded routes to choose from. */
    val routes: List<EmbeddedRoute> = EmbeddedRouteCatalog.routes

    /** The already-stored route choice, so the wizard shows the current selection. */
    val storedChoice: PendingRouteChoice? = routeRepository.pendingChoice()

    /** Persist the user's route choice (null: skipped, none pending) and mark the wizard as seen. */
    fun finish(choice: PendingRouteChoice?) {
        // The choice is stored synchronously, before the coroutine starts.
        routeRepository.setPendingChoice(choice)
        // If viewModelScope is cancelled first, the choice stays saved but the welcome flag may
        // not be written.
        viewModelScope.launch { settingsRepository.setWelcomeSeen() }
    }
}
