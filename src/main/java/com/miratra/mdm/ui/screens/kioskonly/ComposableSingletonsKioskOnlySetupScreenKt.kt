/*
 * Holds composable lambdas for the kiosk-only setup screen as properties of one object, so each
 * lambda is created once rather than on every composition. There are two column bodies of
 * ExplanationRow entries, one for what kiosk-only mode can do and one for what it cannot. The
 * first row of each column is marked isFirst. The object also holds a white lock icon for a box
 * and the label texts for the password and confirm-password fields.
 */
package com.miratra.mdm.ui.screens.kioskonly

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Apps
import androidx.compose.material.icons.filled.Block
import androidx.compose.material.icons.filled.Dialpad
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.miratra.mdm.R
import com.miratra.mdm.ui.theme.tileTeal

/**
 * None of these lambdas captures outside state. Theme colors and string resources are read inside
 * the lambda body, so they resolve when the lambda runs and follow the theme and configuration at
 * that call site.
 */
object ComposableSingletonsKioskOnlySetupScreenKt {
  // Rows listing what kiosk-only mode can do.
  internal val lambda874690655: @Composable ColumnScope.() -> Unit = {
    ExplanationRow(
      labelRes = R.string.kiosk_only_can_home,
      icon = Icons.Default.Home,
      tint = tileTeal,
      isFirst = true,
    )
    ExplanationRow(
      labelRes = R.string.kiosk_only_can_apps,
      icon = Icons.Default.Apps,
      tint = tileTeal,
    )
    ExplanationRow(
      labelRes = R.string.kiosk_only_can_password,
      icon = Icons.Default.Dialpad,
      tint = tileTeal,
    )
    ExplanationRow(
      labelRes = R.string.kiosk_only_can_guard,
      icon = Icons.Default.Block,
      tint = tileTeal,
    )
    ExplanationRow(
      labelRes = R.string.kiosk_only_can_uninstall,
      icon = Icons.Default.Lock,
      tint = tileTeal,
    )
  }

  // Rows listing what kiosk-only mode cannot do, tinted with the error color.
  internal val lambda636868168: @Composable ColumnScope.() -> Unit = {
    val tint = MaterialTheme.colorScheme.error
    ExplanationRow(
      labelRes = R.string.kiosk_only_cannot_status_bar,
      icon = Icons.Default.Block,
      tint = tint,
      isFirst = true,
    )
    ExplanationRow(
      labelRes = R.string.kiosk_only_cannot_home_change,
      icon = Icons.Default.Settings,
      tint = tint,
    )
    ExplanationRow(
      labelRes = R.string.kiosk_only_cannot_protections,
      icon = Icons.Default.Block,
      tint = tint,
    )
  }

  /**
   * The icon is drawn at 21dp in white. Its null contentDescription marks it as decorative, so
   * accessibility services skip it.
   */
  internal val lambda857871083: @Composable BoxScope.() -> Unit = {
    Icon(
      imageVector = Icons.Default.Lock,
      contentDescription = null,
      modifier = Modifier.size(21.dp),
      tint = Color.White,
    )
  }

  /**
   * The label is resolved through stringResource during composition, so it matches the current
   * locale.
   */
  internal val lambda1035166595: @Composable () -> Unit = {
    Text(
      text = stringResource(R.string.setup_password_label),
    )
  }

  /**
   * This is the same pattern as the password label, using the confirm-password string.
   */
  internal val lambda1028756532: @Composable () -> Unit = {
    Text(
      text = stringResource(R.string.setup_confirm_password_label),
    )
  }
}
