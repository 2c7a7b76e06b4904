package com.galtatec.bridgepay.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.text.input.KeyboardType

/** Which keys the in-app keypad offers for a field. */
enum class BpKeypadKind { NUMBER, DECIMAL, PHONE }

/** The in-app pad for a keyboard type, or null where only the system keyboard fits (text). */
fun bpKeypadKindOf(type: KeyboardType): BpKeypadKind? = when (type) {
    KeyboardType.Number, KeyboardType.NumberPassword -> BpKeypadKind.NUMBER
    KeyboardType.Decimal -> BpKeypadKind.DECIMAL
    KeyboardType.Phone -> BpKeypadKind.PHONE
    else -> null
}

/** The field the in-app keypad types into while it has focus. */
class KeypadTarget(val kind: BpKeypadKind, val value: () -> String, val onValueChange: (String) -> Unit)

/**
 * A numeric field that types with the in-app keypad of [BpKeypadHost]: while focused it is the
 * keypad's target. [field] draws the input (it gets readOnly and focused); [trailing] sits to its
 * right and [extra] below it.
 */
@Composable
fun BpKeypadField(
    value: String,
    onValueChange: (String) -> Unit,
    label: String = "",
    kind: BpKeypadKind = BpKeypadKind.NUMBER,
    trailing: (@Composable RowScope.() -> Unit)? = null,
    extra: (@Composable () -> Unit)? = null,
    field: @Composable (readOnly: Boolean, focused: Boolean) -> Unit = { ro, _ ->
        OutlinedTextField(value, onValueChange, Modifier.fillMaxWidth(), readOnly = ro, singleLine = true,
            label = { Text(label) },
            keyboardOptions = KeyboardOptions(keyboardType = if (kind == BpKeypadKind.PHONE) KeyboardType.Phone else KeyboardType.Decimal))
    },
) {
    val keypad = LocalBpKeypad.current
    val current by rememberUpdatedState(value)
    val change by rememberUpdatedState(onValueChange)
    val target = remember(kind) { KeypadTarget(kind, { current }, { change(it) }) }
    var focused by remember { mutableStateOf(false) }
    DisposableEffect(target) { onDispose { if (keypad.target === target) keypad.target = null } }
    Column {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Row(Modifier.weight(1f).onFocusChanged {
                focused = it.hasFocus
                if (it.hasFocus) keypad.target = target else if (keypad.target === target) keypad.target = null
            }) { field(false, focused) }
            trailing?.invoke(this)
        }
        extra?.invoke()
    }
}
