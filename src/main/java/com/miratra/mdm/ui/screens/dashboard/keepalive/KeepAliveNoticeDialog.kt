package com.miratra.mdm.ui.screens.dashboard.keepalive

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.PowerManager
import android.provider.Settings
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.miratra.mdm.R
import com.miratra.mdm.ui.components.DialogAction
import com.miratra.mdm.ui.components.ModernDialog
import com.miratra.mdm.ui.theme.SecondaryButton
import com.miratra.mdm.utils.XiaomiBackground

/**
 * Guidance dialog that lays out the two OEM-side hoops that keep the agent alive
 * ("allow autostart" on Xiaomi family, "ignore battery optimization" on every OEM).
 *
 * The autostart button only shows on Xiaomi-family devices and is hidden once autostart
 * has been observed on; that check runs once when the dialog first composes. The battery
 * button hides while battery optimization is already being ignored on this device.
 */
@Composable
fun KeepAliveNoticeDialog(onDismiss: () -> Unit) {
    val context = LocalContext.current
    val isXiaomi = XiaomiBackground.isXiaomiFamily
    // remember runs this check once per entry into composition. Enabling autostart and returning
    // does not hide the button until the dialog is opened again. A null result counts as off.
    val autostartOff = remember {
        isXiaomi && XiaomiBackground.isAutostartAllowed(context) != true
    }

    ModernDialog(
        onDismissRequest = onDismiss,
        title = stringResource(R.string.keep_alive_notice_title),
        icon = Icons.Default.Warning,
        message = stringResource(
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                R.string.keep_alive_notice_message_locked
            } else {
                R.string.keep_alive_notice_message
            }
        ),
        primaryAction = DialogAction(
            stringResource(R.string.keep_alive_notice_open_app_info),
            onClick = {
                openAppInfo(context)
                onDismiss()
            }
        ),
        secondaryAction = DialogAction(
            stringResource(R.string.keep_alive_notice_dismiss),
            onClick = onDismiss
        )
    ) {
        // Xiaomi-family devices get their own wording for the steps. Every other OEM shares one
        // text.
        val steps = stringResource(
            if (isXiaomi) R.string.keep_alive_notice_steps_xiaomi
            else R.string.keep_alive_notice_steps
        )
        Text(
            text = steps,
            style = MaterialTheme.typography.bodyMedium,
            color = MaterialTheme.colorScheme.onSurfaceVariant
        )

        if (autostartOff) {
            Spacer(modifier = Modifier.height(12.dp))
            SecondaryButton(
                text = stringResource(R.string.keep_alive_notice_open_autostart),
                onClick = { openXiaomiAutostart(context) },
                modifier = Modifier.fillMaxWidth()
            )
        }

        // Unlike the autostart check, this runs on every recomposition, so the button can vanish
        // while the dialog is open.
        if (!isIgnoringBatteryOptimizations(context)) {
            // The gap is 8dp when stacked under the autostart button and 12dp when it sits
            // directly under the text.
            Spacer(modifier = Modifier.height(if (autostartOff) 8.dp else 12.dp))
            SecondaryButton(
                text = stringResource(R.string.keep_alive_notice_battery),
                onClick = { requestBatteryExemption(context) },
                modifier = Modifier.fillMaxWidth()
            )
        }
    }
}

private fun openAppInfo(context: Context) {
    val intent = Intent(
        Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
        Uri.fromParts("package", context.packageName, null)
    )
    start(context, intent)
}

/**
 * Best-effort jump to the Xiaomi permission editor for this package; falls back to the
 * OEM autostart manager and finally to the system App Info screen. Each Intent is wrapped
 * in `runCatching { … }` so we always end up *somewhere* even on ROMs that lack
 * the vendor activity.
 */
private fun openXiaomiAutostart(context: Context) {
    val miui = Intent("miui.intent.action.APP_PERM_EDITOR").apply {
        setClassName(
            "com.miui.securitycenter",
            "com.miui.permcenter.permissions.PermissionsEditorActivity"
        )
        putExtra("extra_pkgname", context.packageName)
    }
    val autostart = Intent().apply {
        component = ComponentName(
            "com.miui.securitycenter",
            "com.miui.permcenter.autostart.AutoStartManagementActivity"
        )
    }
    // The || short-circuits, so the autostart manager is tried only if the permission editor fails
    // to launch. App Info is the last resort.
    val launched = start(context, miui) || start(context, autostart)
    if (!launched) openAppInfo(context)
}

private fun isIgnoringBatteryOptimizations(context: Context): Boolean {
    // If the lookup throws, this reports true so the battery button stays hidden.
    return runCatching {
        val pm = context.getSystemService(PowerManager::class.java)
        pm.isIgnoringBatteryOptimizations(context.packageName)
    }.getOrDefault(true)
}

@Suppress("BatteryLife") // We're prompting the *user* (system settings), not silently bypassing.
private fun requestBatteryExemption(context: Context) {
    val direct = Intent(
        Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS,
        Uri.parse("package:${context.packageName}")
    )
    // start returns false instead of throwing, so a missing handler for the direct request falls
    // through to the general list.
    if (!start(context, direct)) {
        // Fall back to the global list if the direct request can't be launched.
        start(context, Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS))
    }
}

/** @return `true` if the launch succeeded, `false` if it threw. */
private fun start(context: Context, intent: Intent): Boolean {
    return runCatching {
        // NEW_TASK lets this start from a context that is not an Activity. The flag is added to
        // the passed Intent itself.
        context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }.isSuccess
}
