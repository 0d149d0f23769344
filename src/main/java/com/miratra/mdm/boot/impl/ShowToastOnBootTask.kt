/*
 * A boot task that reads one setting and, on the main thread, shows the boot message as a long
 * toast.
 */
package com.miratra.mdm.boot.impl

import android.content.Context
import android.widget.Toast
import com.miratra.mdm.R
import com.miratra.mdm.boot.api.BootTask
import com.miratra.mdm.data.repository.SettingsRepository
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Shows the boot toast when its setting (toggle_show_boot_toast) is on. */
class ShowToastOnBootTask @Inject constructor(
    @ApplicationContext private val context: Context,
    private val settingsRepository: SettingsRepository,
) : BootTask {

    override suspend fun onBootCompleted() {
        // The setting defaults to false, so a fresh install shows no toast.
        if (!settingsRepository.isShowBootToastEnabled()) return
        // A toast needs a Looper thread, so it is made on the main dispatcher, whatever thread
        // calls this.
        withContext(Dispatchers.Main) {
            Toast.makeText(context, R.string.boot_notification_message, Toast.LENGTH_LONG).show()
        }
    }
}
