/*
 * Shows a dialog that reads the media volume, its maximum, the current brightness and whether
 * brightness may be changed, taking each from a controller once. The slider values are then held
 * in local float state. Each slider change updates that state so the thumb moves at once, and also
 * passes the truncated integer to the controller. The remembered values are keyed on the
 * controller, which is keyed on the context, so they are read again only when the context changes.
 * SliderRow draws an icon and a label above a full-width slider.
 */
package com.miratra.mdm.kiosk.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.VolumeUp
import androidx.compose.material.icons.filled.LightMode
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Slider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.miratra.mdm.R
import com.miratra.mdm.kiosk.utils.KioskSoundDisplayController
import com.miratra.mdm.ui.components.DialogAction
import com.miratra.mdm.ui.components.ModernDialog
import kotlin.ranges.ClosedFloatingPointRange

/**
 * Dialogue compact "Son & Affichage" pour le mode kiosque.
 *
 * Expose deux curseurs :
 * - Volume média (0..max).
 * - Luminosité écran (10..255), si le contrôleur autorise sa modification.
 *   Sinon, un message remplace le curseur.
 *
 * Aucun "save" : les réglages sont appliqués en live au drag.
 *
 * Utilisation :
 *   var show by remember { mutableStateOf(false) }
 *   if (show) KioskSoundDisplayDialog(onDismiss = { show = false })
 */
@Composable
fun KioskSoundDisplayDialog(onDismiss: () -> Unit) {
    val context = LocalContext.current
    // The controller is built from the application context rather than the composition context. It
    // is kept across recompositions for as long as the same context is supplied.
    val controller = remember(context) { KioskSoundDisplayController(context.applicationContext) }

    // Raising the maximum to at least 1 keeps the range 0..max from collapsing to a single point.
    // It also keeps the step count non-negative: a reported maximum of 0 still gives the range
    // 0..1.
    val maxVolume = remember(controller) { controller.maxVolume().coerceAtLeast(1) }
    val canBrightness = remember(controller) { controller.canChangeBrightness() }

    // These states are seeded once from the controller. A volume or brightness change made
    // elsewhere while the dialog is open will not show here.
    var volume by remember(controller) { mutableFloatStateOf(controller.volume().toFloat()) }
    var brightness by remember(controller) { mutableFloatStateOf(controller.brightness().toFloat()) }

    ModernDialog(
        onDismissRequest = onDismiss,
        title = stringResource(R.string.kiosk_sound_display_title),
        icon = Icons.AutoMirrored.Filled.VolumeUp,
        secondaryAction = DialogAction(
            text = stringResource(R.string.dialog_button_close),
            onClick = onDismiss
        ),
        content = {
            Column(verticalArrangement = Arrangement.spacedBy(14.dp)) {
                // With max - 1 steps the slider snaps to each integer. For a maximum of 15 there
                // are 14 inner stops, which give positions 0, 1, …, 15, so toInt() receives whole
                // values.
                SliderRow(
                    icon = Icons.AutoMirrored.Filled.VolumeUp,
                    label = stringResource(R.string.kiosk_sound_display_volume),
                    value = volume,
                    range = 0f..maxVolume.toFloat(),
                    steps = (maxVolume - 1).coerceAtLeast(0),
                    onChange = {
                        volume = it
                        controller.setVolume(it.toInt())
                    }
                )

                // Permission is checked once per controller, so a grant made while the dialog is
                // open does not bring the slider in.
                if (canBrightness) {
                    // With zero steps the brightness slider is continuous, and toInt() truncates
                    // the value: 127.8 is written as 127.
                    SliderRow(
                        icon = Icons.Default.LightMode,
                        label = stringResource(R.string.kiosk_sound_display_brightness),
                        value = brightness,
                        range = 10f..255f,
                        steps = 0,
                        onChange = {
                            brightness = it
                            controller.setBrightness(it.toInt())
                        }
                    )
                } else {
                    // Shown in place of the brightness slider, so brightness has no control at all
                    // in this case.
                    Text(
                        text = stringResource(R.string.kiosk_sound_display_brightness_unavailable),
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant
                    )
                }
            }
        }
    )
}

/**
 * Pairs an icon and a label with a full-width slider and forwards every value change unchanged to
 * onChange.
 */
@Composable
private fun SliderRow(
    icon: ImageVector,
    label: String,
    value: Float,
    range: ClosedFloatingPointRange<Float>,
    steps: Int,
    onChange: (Float) -> Unit
) {
    Column(modifier = Modifier.fillMaxWidth()) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // The icon has no content description because the label next to it already names the
            // control.
            Icon(
                imageVector = icon,
                contentDescription = null,
                modifier = Modifier.size(20.dp),
                tint = MaterialTheme.colorScheme.primary
            )
            Spacer(Modifier.width(8.dp))
            Text(
                text = label,
                style = MaterialTheme.typography.bodyMedium,
                fontWeight = FontWeight.Medium
            )
        }
        // Clamping affects only the value drawn. A starting brightness of 5 is shown at 10, but
        // nothing is written to the controller until the user drags.
        Slider(
            value = value.coerceIn(range),
            onValueChange = onChange,
            valueRange = range,
            steps = steps,
            modifier = Modifier.fillMaxWidth()
        )
    }
}
