/*
 * Draws a full-width, single-line outlined field for a scratch-card PIN, with a lock icon and a
 * number keyboard. Its text comes from the shared scratchPinInput state, while every edit is sent
 * to setScratchPin. The shown value therefore changes only if that callback writes the new text
 * back into the state.
 */
package com.galtatec.bridgepay.ui.screens

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp

internal class AirtimeScratchPinField(
    private val setScratchPin: (String) -> Unit,
    private val scratchPinInput: MutableState<String>,
) {
  @Composable
  operator fun invoke(readOnly: Boolean, focused: Boolean) {
    // With readOnly true the field can still be focused and its text selected, but typing does not
    // reach setScratchPin. KeyboardType.Number only picks the soft keyboard, so pasted or hardware
    // input can still pass non-digits on.
    OutlinedTextField(
      value = scratchPinInput.value,
      onValueChange = setScratchPin,
      modifier = Modifier.fillMaxWidth(),
      readOnly = readOnly,
      placeholder = { Text("Scratch-card PIN") },
      trailingIcon = { Icon(Icons.Filled.Lock, contentDescription = null) },
      singleLine = true,
      shape = RoundedCornerShape(14.dp),
      keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
    )
  }
}
