package com.galtatec.bridgepay.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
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
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import com.galtatec.bridgepay.R
import com.galtatec.bridgepay.ui.BpField
import com.galtatec.bridgepay.ui.PrimaryButton
import com.galtatec.bridgepay.vm.AppViewModel

@Composable
fun IdentityScreen(vm: AppViewModel, nav: NavController) {
    // The keys here must match the first element of each pair in the types list below, or no ID
    // type tile starts highlighted.
    var idType by remember { mutableStateOf("national_id") }
    var idNumber by remember { mutableStateOf("") }
    var dob by remember { mutableStateOf("") }
    // An empty string means no gender is selected; this is also the value restored when the
    // selected tile is tapped again.
    var gender by remember { mutableStateOf("") }
    AuthScaffold(nav) {
        Spacer(Modifier.height(8.dp))
        Text(stringResource(R.string.auth_verify_identity), fontSize = 24.sp, fontWeight = FontWeight.Bold)
        Text(stringResource(R.string.auth_kyc_required_note), color = MaterialTheme.colorScheme.onBackground)

        Text(stringResource(R.string.auth_id_type), fontWeight = FontWeight.SemiBold)
        val types = listOf(
            "national_id" to stringResource(R.string.auth_national_id),
            "passport" to stringResource(R.string.auth_passport),
            "alien_id" to stringResource(R.string.auth_alien_id)
        )

        Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
            // Unlike the gender row, tapping the selected ID type keeps it selected, so one type
            // is always chosen.
            types.forEach { (key, label) ->
                val on = idType == key
                Box(
                    Modifier.weight(1f).clip(RoundedCornerShape(12.dp))
                        .background(if (on) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.surfaceVariant)
                        .clickable { idType = key }.padding(vertical = 12.dp),
                    contentAlignment = Alignment.Center
                ) {
                    Text(label, color = if (on) Color.White else MaterialTheme.colorScheme.onSurfaceVariant,
                        fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
                }
            }
        }
        // Spaces, dashes and any other non-alphanumeric characters are dropped as they are typed,
        // so the stored number holds letters and digits only.
        BpField(idNumber, { idNumber = it.filter { c -> c.isLetterOrDigit() } },
            if (idType == "passport") stringResource(R.string.auth_passport_number)
            else stringResource(R.string.auth_id_number))
        // Only digits and '-' survive, which keeps input close to a dashed date shape; no format
        // or range check is applied here.
        BpField(dob, { dob = it.filter { c -> c.isDigit() || c == '-' } },
            stringResource(R.string.auth_dob_hint))

        Text(stringResource(R.string.auth_gender_optional), fontWeight = FontWeight.SemiBold)
        val genders = listOf(
            "male" to stringResource(R.string.auth_male),
            "female" to stringResource(R.string.auth_female),
            "other" to stringResource(R.string.auth_other)
        )
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            genders.forEach { (key, label) ->
                val on = gender == key
                Box(
                    // Tapping the selected gender again clears the choice.
                    Modifier.weight(1f).clip(RoundedCornerShape(12.dp))
                        .background(if (on) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.surfaceVariant)
                        .clickable { gender = if (on) "" else key }.padding(vertical = 12.dp),
                    contentAlignment = Alignment.Center
                ) {
                    Text(label, color = if (on) Color.White else MaterialTheme.colorScheme.onSurfaceVariant,
                        fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
                }
            }
        }
        Spacer(Modifier.height(8.dp))
        PrimaryButton(stringResource(R.string.auth_activate_wallet),
            enabled = idNumber.length >= 4, loading = vm.busy) {
            // Blank date of birth and gender are sent as null rather than empty strings, so an
            // unset optional field is never submitted as a value.
            vm.submitBasicKyc(
                idType, idNumber,
                dob.ifBlank { null }, gender.ifBlank { null }
            ) {
                // Navigation runs only in the completion callback passed to submitBasicKyc, so the
                // screen stays put until that callback is invoked.
                nav.navigate("welcome")
            }
        }
    }
}
