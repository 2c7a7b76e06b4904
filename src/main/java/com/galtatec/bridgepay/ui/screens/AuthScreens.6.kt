package com.galtatec.bridgepay.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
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

private val PbGreen = Color(0xFF0A8C3E)
@Composable
fun LoginScreen(vm: AppViewModel, nav: NavController) {
    // A pending number is restored only when it is non-blank; otherwise the field starts with
    // "254" so the user only types the rest.
    var msisdn by remember { mutableStateOf(vm.pendingMsisdn.ifBlank { "254" }) }
    var pin by remember { mutableStateOf("") }
    AuthScaffold(nav) {
        Spacer(Modifier.height(8.dp))
        Text(stringResource(R.string.auth_welcome_back), fontSize = 24.sp, fontWeight = FontWeight.Bold)
        // Non-digits are dropped on every edit, so pasted spaces, dashes or a leading "+" never
        // reach login. The length is not capped here.
        BpField(msisdn, { msisdn = it.filter(Char::isDigit) }, stringResource(R.string.auth_mobile_number), KeyboardType.Phone)
        // The PIN keeps digits only and is capped at six, matching the 4..6 range the button
        // checks.
        BpField(pin, { pin = it.filter(Char::isDigit).take(6) }, stringResource(R.string.auth_pin), KeyboardType.NumberPassword, masked = true)
        // Twelve digits matches a full number typed after the "254" prefix, for example "254" plus
        // nine more digits. Three or four digits would not enable the button.
        PrimaryButton(stringResource(R.string.auth_log_in), enabled = msisdn.length >= 12 && pin.length in 4..6, loading = vm.busy,
            onClick = { vm.login(msisdn, pin, onResult = {}) { nav.navigate("identity") } })
        TextButton(onClick = { nav.navigate("register") }) { Text(stringResource(R.string.auth_create_account_cta), fontWeight = FontWeight.Bold) }

        // Demo accounts, loaded once; tapping one fills the fields and logs in.
        var demos by remember { mutableStateOf<List<com.galtatec.bridgepay.data.DemoAccount>>(emptyList()) }
        // Runs once per entry into the composition, since the key Unit never changes; the list
        // stays empty until loading finishes, so the demo section below only appears afterwards.
        LaunchedEffect(Unit) { demos = loadDemoAccounts() }

        if (demos.isNotEmpty()) {
            Spacer(Modifier.height(20.dp))
            Text(
                stringResource(R.string.auth_demo_user_prompt),
                color = Color(0xFF8A929A),
                fontSize = 13.sp,
                fontWeight = FontWeight.SemiBold,
            )
            Spacer(Modifier.height(10.dp))
            demos.forEach { d ->
                Row(
                    Modifier
                        .fillMaxWidth()
                        .padding(vertical = 4.dp)
                        .clip(RoundedCornerShape(14.dp))
                        .background(Color(0xFFF4F6F8))
                        .clickable {
                            // The fields are filled before logging in so that they show the
                            // account being used, even though vm.login is given the account's
                            // values directly and not the edited field state.
                            msisdn = d.msisdn; pin = d.pin
                            vm.login(d.msisdn, d.pin, onResult = {}) { nav.navigate("identity") }
                        }
                        .padding(horizontal = 12.dp, vertical = 10.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    AvatarView(d.name, d.avatar, 42.dp)
                    Spacer(Modifier.width(12.dp))
                    Column(Modifier.weight(1f)) {
                        Text(d.name, fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
                        Text("${d.msisdn}  ·  ${d.town}", color = Color(0xFF8A929A), fontSize = 12.sp)
                    }
                    // The tier is uppercased only for display; d.kycTier itself is left unchanged.
                    Text(d.kycTier.uppercase(), color = PbGreen, fontSize = 10.sp, fontWeight = FontWeight.Bold)
                }
            }
            Spacer(Modifier.height(8.dp))
        }
    }
}
