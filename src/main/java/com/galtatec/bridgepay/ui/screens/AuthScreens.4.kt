package com.galtatec.bridgepay.ui.screens

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import com.galtatec.bridgepay.R
import com.galtatec.bridgepay.ui.BpField
import com.galtatec.bridgepay.ui.PrimaryButton
import com.galtatec.bridgepay.vm.AppViewModel

@Composable
fun RegisterScreen(vm: AppViewModel, nav: NavController) {
    // The number starts with "254" so the user types only the remaining digits.
    var msisdn by remember { mutableStateOf("254") }
    var name by remember { mutableStateOf("") }
    AuthScaffold(nav) {
        Spacer(Modifier.height(8.dp))
        Text(stringResource(R.string.auth_create_wallet), fontWeight = FontWeight.Bold, fontSize = 24.sp)
        Text(stringResource(R.string.auth_send_code_sms), color = MaterialTheme.colorScheme.onBackground)
        BpField(name, { name = it }, stringResource(R.string.auth_full_name))
        // Non-digits are dropped on every edit, so pasted spaces, dashes or a leading "+" never
        // reach the stored number or the length check.
        BpField(msisdn, { msisdn = it.filter { ch -> ch.isDigit() } }, stringResource(R.string.auth_mobile_number_hint), keyboardType = KeyboardType.Phone)
        // Continue stays disabled until the name has a non-blank character and the number has at
        // least 12 digits; the "254" prefix alone is 3, so nine more are needed. No upper bound is
        // checked.
        val valid = name.isNotBlank() && msisdn.length >= 12
        PrimaryButton(stringResource(R.string.auth_continue), enabled = valid, loading = vm.busy, onClick = {
            vm.register(msisdn, name,
                onSent = { nav.navigate("setpin") },
                onSkipToLogin = { nav.navigate("login") { popUpTo("welcome") } })
        })
    }
}
