/*
 * Supplies Compose parts for a password field's trailing area: a remembered flag for numeric
 * versus full keyboard, a mapping from that flag to a KeyboardType, and two stateless icon
 * buttons. The caller owns both the keyboard flag and the visibility flag; each button passes the
 * flipped value to its callback, and the caller writes it back so the next composition reflects
 * it.
 */
package com.miratra.mdm.ui.components

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Dialpad
import androidx.compose.material.icons.filled.Keyboard
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material.icons.filled.VisibilityOff
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp

import com.miratra.mdm.R

/**
 * 默认数字键盘；用户可在输入框末尾按钮在「数字」与「全键盘」间切换。
 */
@Composable
fun rememberPasswordKeyboardNumeric(initialNumeric: Boolean = true): MutableState<Boolean> {
    // With no remember keys, initialNumeric is read only on first composition; later changes to
    // the argument do not reset the stored value.
    return remember { mutableStateOf(initialNumeric) }
}

/**
 * For example, true gives NumberPassword and false gives Password.
 */
fun passwordKeyboardType(numeric: Boolean): KeyboardType =
    if (numeric) KeyboardType.NumberPassword else KeyboardType.Password

/**
 * Both buttons share these sizes so they stay aligned side by side.
 */
private val ButtonSize = 40.dp
private val IconSize = 20.dp

@Composable
fun PasswordKeyboardIconButton(
    numeric: Boolean,
    onNumericChange: (Boolean) -> Unit,
    enabled: Boolean = true,
) {
    // Clicking never changes state here: with numeric true, the callback receives false and the
    // caller must apply it.
    IconButton(
        onClick = { onNumericChange(!numeric) },
        modifier = Modifier.size(ButtonSize),
        enabled = enabled,
    ) {
        // The icon and label name the mode a tap switches to, so a numeric keyboard shows the
        // full-keyboard icon.
        Icon(
            imageVector = if (numeric) Icons.Filled.Keyboard else Icons.Filled.Dialpad,
            contentDescription = stringResource(
                if (numeric) R.string.password_keyboard_switch_to_full
                else R.string.password_keyboard_switch_to_numeric
            ),
            modifier = Modifier.size(IconSize),
            tint = MaterialTheme.colorScheme.onSurfaceVariant,
        )
    }
}

@Composable
fun PasswordVisibilityIconButton(
    visible: Boolean,
    onVisibleChange: (Boolean) -> Unit,
    enabled: Boolean = true,
) {
    IconButton(
        onClick = { onVisibleChange(!visible) },
        modifier = Modifier.size(ButtonSize),
        enabled = enabled,
    ) {
        // The icon shows the current visibility, while the label names the action, so visible text
        // is labelled hide.
        Icon(
            imageVector = if (visible) Icons.Filled.Visibility else Icons.Filled.VisibilityOff,
            contentDescription = stringResource(
                if (visible) R.string.password_visibility_hide
                else R.string.password_visibility_show
            ),
            modifier = Modifier.size(IconSize),
            tint = MaterialTheme.colorScheme.onSurfaceVariant,
        )
    }
}

/**
 * 密码输入框尾部：键盘切换 + 显示/隐藏。
 */
@Composable
fun PasswordFieldTrailingIcons(
    numeric: Boolean,
    onNumericChange: (Boolean) -> Unit,
    passwordVisible: Boolean,
    onPasswordVisibleChange: (Boolean) -> Unit,
    enabled: Boolean = true,
) {
    // A single enabled flag disables both buttons together, with the keyboard toggle placed first.
    Row(verticalAlignment = Alignment.CenterVertically) {
        PasswordKeyboardIconButton(numeric, onNumericChange, enabled)
        PasswordVisibilityIconButton(passwordVisible, onPasswordVisibleChange, enabled)
    }
}
