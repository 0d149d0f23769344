package com.miratra.mdm.ui.components

import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.platform.LocalSoftwareKeyboardController

// Requests focus for the receiver when it first appears and explicitly
// shows the soft keyboard as well.
@Composable
fun Modifier.focusOnAppear(): Modifier {
    val focusRequester = remember { FocusRequester() }
    val keyboardController = LocalSoftwareKeyboardController.current
    // Keyed on the remembered requester, so this runs once per entry into composition. A failing
    // focus request is swallowed and the keyboard is still shown.
    LaunchedEffect(focusRequester) {
        runCatching { focusRequester.requestFocus() }
        keyboardController?.show()
    }
    return this.focusRequester(focusRequester)
}
