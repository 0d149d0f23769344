package com.miratra.mdm.ui.navigation

import androidx.lifecycle.ViewModel
import com.miratra.mdm.data.repository.SettingsRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject

/** Holds no state; only its Hilt factory and modules name it. */
@HiltViewModel
class DummyViewModel @Inject constructor(
    @Suppress("unused") private val settingsRepository: SettingsRepository,
) : ViewModel()
