/*
 * Draws a single-line phone input bound to a caller-owned MutableState, with a phone keyboard, a
 * hint placeholder and a phone icon. Each edit is filtered before it is stored, so the state keeps
 * digits only.
 */
package com.galtatec.bridgepay.ui.screens

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.galtatec.bridgepay.R

internal class RequestPhoneField(
    private val phone: MutableState<String>,
) {
    /**
     * readOnly only blocks typing here. The state can still change from outside, as when picking a
     * favourite writes its ref into it.
     */
    @Composable
    operator fun invoke(readOnly: Boolean, focused: Boolean) {
        val shape = RoundedCornerShape(14.dp)
        OutlinedTextField(
            value = phone.value,
            onValueChange = remember {
                {
                    // Strips everything but digits, so "+1 (555) 010" becomes "1555010", and a
                    // leading plus sign is dropped too.
                    phone.value = it.filter { ch -> ch.isDigit() }
                }
            },
            modifier = Modifier.fillMaxWidth(),
            readOnly = readOnly,
            placeholder = { Text(stringResource(R.string.request_phone_hint)) },
            trailingIcon = { RequestIcons.Phone() },
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone),
            singleLine = true,
            shape = shape,
        )
    }
}
