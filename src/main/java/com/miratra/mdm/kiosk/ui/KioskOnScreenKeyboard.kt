/*
 * Draws a tap-only keyboard and reports each key press to the caller through `onCharacter` and
 * `onBackspace`, without holding any text itself. The choice of Latin or Hebrew rows and the caps
 * state live in this composable, so the caller cannot see or set them. `KeyRow`, `TextKey` and
 * `IconKey` build rows of equal-height rounded keys, and each key's width comes from its `weight`
 * within its row.
 */
package com.miratra.mdm.kiosk.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Backspace
import androidx.compose.material.icons.filled.KeyboardCapslock
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

private val DIGITS = "1234567890"
/**
 * Each character of a row string becomes one key of weight 1, so a row with fewer characters gets
 * wider keys that still fill the full width.
 */
private val LATIN_ROWS = listOf("qwertyuiop", "asdfghjkl", "zxcvbnm")
private val HEBREW_ROWS = listOf("קראטוןםפ", "שדגכעיחלךף", "זסבהנמצתץ")

@Composable
fun KioskOnScreenKeyboard(
    onCharacter: (Char) -> Unit,
    onBackspace: () -> Unit,
    modifier: Modifier = Modifier,
    numbersOnly: Boolean = false
) {
    // Both values are remembered only while this composable stays in composition, so they return
    // to Latin and lowercase if it is removed and shown again.
    var layout by remember { mutableStateOf(KeyboardLayout.LATIN) }
    var uppercase by remember { mutableStateOf(false) }

    // Keys are always laid out left to right, whatever the surrounding layout direction.
    CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Ltr) {
        Column(
            modifier = modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.spacedBy(6.dp),
            horizontalAlignment = Alignment.Start
        ) {
            // The digit row is shown in every mode and is never uppercased.
            KeyRow(keys = DIGITS.toList(), onCharacter = onCharacter)
            // In numbers-only mode the letter rows are skipped but `layout` and `uppercase` keep
            // their values, so they come back unchanged when the flag is cleared.
            if (numbersOnly) {
                Row(
                    Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(6.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    IconKey(Modifier.weight(1f), onBackspace) {
                        Icon(imageVector = Icons.Filled.Backspace, contentDescription = "מחק")
                    }
                }
            } else {
                val rows = when (layout) {
                    KeyboardLayout.LATIN -> LATIN_ROWS
                    KeyboardLayout.HEBREW -> HEBREW_ROWS
                }
                // Case is applied when the keys are built, so each key sends exactly the character
                // it shows, for example 'Q' rather than 'q' while caps is on.
                rows.forEach { row ->
                    KeyRow(row.map { ch -> if (uppercase) ch.uppercaseChar() else ch }, onCharacter)
                }
                Row(
                    Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(6.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    // The caps key exists only in the Latin layout, so Hebrew keys are never shown
                    // or sent in a changed case.
                    if (layout == KeyboardLayout.LATIN) {
                        IconKey(Modifier.weight(1f), { uppercase = !uppercase }, uppercase) {
                            Icon(Icons.Filled.KeyboardCapslock, contentDescription = "Caps")
                        }
                    }
                    // The label names the layout the key switches to, not the current one; its
                    // weight of 1.4 makes it wider than the punctuation keys.
                    TextKey(
                        if (layout == KeyboardLayout.LATIN) "עב" else "EN",
                        Modifier.weight(1.4f)
                    ) {
                        layout = if (layout == KeyboardLayout.LATIN) KeyboardLayout.HEBREW else KeyboardLayout.LATIN
                        // Clearing caps on every switch means Latin always starts in lowercase
                        // after a layout change.
                        uppercase = false
                    }
                    // Punctuation keys send fixed characters directly and ignore the caps state.
                    TextKey(".", Modifier.weight(1f)) { onCharacter('.') }
                    TextKey("-", Modifier.weight(1f)) { onCharacter('-') }
                    TextKey("_", Modifier.weight(1f)) { onCharacter('_') }
                    IconKey(Modifier.weight(1.4f), onBackspace) {
                        Icon(imageVector = Icons.Filled.Backspace, contentDescription = "מחק")
                    }
                }
            }
        }
    }
}

@Composable
private fun KeyRow(keys: List<Char>, onCharacter: (Char) -> Unit) {
    // Letter rows use 4dp gaps, tighter than the 6dp between rows and in the bottom row.
    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(4.dp), verticalAlignment = Alignment.Top) {
        keys.forEach { key ->
            TextKey(key.toString(), Modifier.weight(1f)) { onCharacter(key) }
        }
    }
}

@Composable
private fun TextKey(label: String, modifier: Modifier = Modifier, onClick: () -> Unit) {
    // The Surface handles the click itself, and the 40dp height keeps text keys level with icon
    // keys in the same row.
    Surface(
        onClick = onClick,
        modifier = modifier.height(40.dp),
        shape = RoundedCornerShape(8.dp),
        color = MaterialTheme.colorScheme.surfaceVariant
    ) {
        Column(Modifier.padding(2.dp), verticalArrangement = Arrangement.Center, horizontalAlignment = Alignment.CenterHorizontally) {
            Text(label, color = MaterialTheme.colorScheme.onSurface, fontSize = 15.sp, textAlign = TextAlign.Center)
        }
    }
}

@Composable
private fun IconKey(
    modifier: Modifier = Modifier,
    onClick: () -> Unit,
    selected: Boolean = false,
    icon: @Composable () -> Unit
) {
    // `selected` is set only by the caps key, which switches to `primaryContainer` to show that
    // caps is on; backspace always keeps the default colour.
    val bg = if (selected) MaterialTheme.colorScheme.primaryContainer else MaterialTheme.colorScheme.surfaceVariant
    Surface(onClick = onClick, modifier = modifier.height(40.dp), shape = RoundedCornerShape(8.dp), color = bg) {
        Column(verticalArrangement = Arrangement.Center, horizontalAlignment = Alignment.CenterHorizontally) { icon() }
    }
}
