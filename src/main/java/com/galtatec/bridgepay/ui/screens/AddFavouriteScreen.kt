/*
 * Renders a form that saves a payment favourite, made of a numeric reference plus a display name,
 * for the kind held in the view model. The starting kind, reference and name come from the view
 * model's prefill fields. A non-blank prefilled reference locks the recipient and shows an avatar
 * card instead of the keypad. For phone kinds, the normalized number drives a debounced name
 * lookup, and a contact picker returns its choice through vm.contactPicked. The normalized
 * reference is checked against existing favourites to switch the button between confirm and
 * update, and saving hands kind, reference and trimmed name to the view model before popping back.
 */
package com.galtatec.bridgepay.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.ArrowBack
import androidx.compose.material.icons.outlined.Contacts
import androidx.compose.material.icons.outlined.Info
import androidx.compose.material3.CenterAlignedTopAppBar
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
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
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import com.galtatec.bridgepay.R
import com.galtatec.bridgepay.ui.BpKeypadField
import com.galtatec.bridgepay.ui.BpKeypadKind
import com.galtatec.bridgepay.ui.PrimaryButton
import com.galtatec.bridgepay.vm.AppViewModel
import kotlinx.coroutines.delay

/**
 * Add / edit a payment favourite: a name + reference; re-saving the same kind+ref updates it.
 * Ref and name are pre-filled from the view model's favourite prefill.
 */

private fun kindLabel(kind: String) = when (kind) {
    "buygoods" -> "Till number"
    "paybill" -> "Pay Bill number"
    "pochi" -> "Biz Pocket number"
    else -> "Phone Number"
}

@Composable
fun AddFavouriteScreen(vm: AppViewModel, nav: NavController) {
    // The kind picks the field label, the validation rule and whether the phone-only features
    // apply.
    val kind = vm.favKind
    // Derived from the prefill rather than from the edited ref, so it depends only on how the
    // screen was opened.
    val locked = vm.favPrefillRef.isNotBlank()
    // remember seeds these from the prefill on first composition only; later prefill changes in
    // the view model do not reset them.
    var ref by remember { mutableStateOf(vm.favPrefillRef) }
    // Strips every non-digit, so "0712 345-678" becomes "0712345678". The lambda is remembered so
    // the keypad and the clear link get the same instance on each recomposition.
    val setRef: (String) -> Unit = remember { { ref = it.filter { c -> c.isDigit() } } }
    var favName by remember { mutableStateOf(vm.favPrefillName) }
    // Holds the display name shown under the keypad; it starts as the prefilled name and is
    // replaced by the lookup below.
    var resolved by remember { mutableStateOf(vm.favPrefillName) }

    // Accept a picked contact (vm.contactPicked), then clear it.
    LaunchedEffect(vm.contactPicked) {
        // Keyed on vm.contactPicked, this runs when the contacts screen hands back a value.
        // Nulling it afterwards stops the same pick from being applied twice, and the rerun that
        // the null key causes does nothing.
        val c = vm.contactPicked
        if (c != null) { ref = c; vm.contactPicked = null }
    }

    // Only send and pochi references are phone numbers; they get msisdn normalization, the contact
    // button and the name lookup.
    val isPhone = kind == "send" || kind == "pochi"
    val normRef = if (isPhone) normalizeMsisdn(ref) else ref.filter { it.isDigit() }
    // Live display-name lookup for a phone. Skipped when prefilled/fixed.
    LaunchedEffect(normRef, kind) {
        if (locked || !isPhone) return@LaunchedEffect
        // Cleared before the length check so a name from an earlier number disappears as soon as
        // the number changes.
        resolved = ""
        if (normRef.length >= 12) {
            // Each change of normRef cancels the running effect, so this delay acts as a debounce.
            // Only a number left unchanged for 400 ms is looked up.
            delay(400)
            resolved = vm.lookupName("msisdn", normRef)
        }
    }
    // Uses normRef, the same value later passed to addFavourite, so the notice and the Update
    // label match what a save would write.
    val already = vm.isFavourite(kind, normRef)
    // Phone references need at least 12 normalized characters and others need 5 digits; for
    // example "1234" fails and "12345" passes.
    val refOk = if (isPhone) normRef.length >= 12 else normRef.length >= 5
    // The name is trimmed before counting, so "  Al " counts as 2 and fails while "Bob" passes.
    // The 22 upper bound is also held by the input cap on the name field.
    val valid = refOk && favName.trim().length in 3..22

    Scaffold(topBar = {
        CenterAlignedTopAppBar(
            title = { Text("Add to Favourites", fontSize = 17.sp, fontWeight = FontWeight.SemiBold) },
            navigationIcon = {
                IconButton(onClick = { nav.popBackStack() }) {
                    // Pops without saving anything.
                    Icon(Icons.AutoMirrored.Outlined.ArrowBack, "Back")
                }
            },
        )
    }) { inner ->
        Column(
            Modifier
                .fillMaxSize()
                .padding(inner)
                .padding(horizontal = 20.dp)
                .verticalScroll(rememberScrollState()),
        ) {
            Spacer(Modifier.height(8.dp))
            // The locked layout has no keypad and no lookup text, so ref stays whatever the
            // prefill gave.
            if (locked) {
                // Recipient is fixed by the prefill — show who you're adding, not a keypad.
                Box(Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
                    Column(horizontalAlignment = Alignment.CenterHorizontally) {
                        // Falls back to the reference when no name was prefilled, for both the
                        // initials and the title under them.
                        val disp = vm.favPrefillName.ifBlank { ref }
                        Box(
                            modifier = Modifier
                                .size(72.dp)
                                .clip(CircleShape)
                                .background(MaterialTheme.colorScheme.surfaceVariant),
                            contentAlignment = Alignment.Center,
                        ) { Text(avatarInitials(disp), fontSize = 20.sp, fontWeight = FontWeight.Bold, color = MaterialTheme.colorScheme.primary) }
                        Spacer(Modifier.height(10.dp))
                        Text(vm.favPrefillName.ifBlank { ref }, fontSize = 16.sp, fontWeight = FontWeight.SemiBold)
                    }
                }
                Spacer(Modifier.height(8.dp))
                Text(stringResource(R.string.addfav_add_hint), fontSize = 13.sp, color = MaterialTheme.colorScheme.onSurfaceVariant)
            } else {
            Text(kindLabel(kind), fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
            Spacer(Modifier.height(8.dp))
            BpKeypadField(
                value = ref,
                onValueChange = setRef,
                label = kindLabel(kind),
                kind = BpKeypadKind.PHONE,
                trailing = if (isPhone) {
                    {
                        Spacer(Modifier.width(10.dp))
                        // The contact button only appears for phone kinds; navigating to
                        // "contacts" returns its result through vm.contactPicked, handled by the
                        // effect above.
                        Box(
                            modifier = Modifier
                                .size(44.dp)
                                .clip(RoundedCornerShape(8.dp))
                                .background(MaterialTheme.colorScheme.primary)
                                .clickable { nav.navigate("contacts") },
                            contentAlignment = Alignment.Center,
                        ) {
                            Icon(Icons.Outlined.Contacts, contentDescription = "Pick a contact", tint = MaterialTheme.colorScheme.onPrimary, modifier = Modifier.size(20.dp))
                        }
                    }
                } else null,
                extra = {
                    if (isPhone && ref.isNotEmpty()) {
                        // The clear link empties ref through setRef, which also changes normRef
                        // and so restarts the lookup effect.
                        Spacer(Modifier.height(4.dp))
                        Text(
                            "Clear ${kindLabel(kind).lowercase()}",
                            fontSize = 11.sp,
                            color = MaterialTheme.colorScheme.primary,
                            textAlign = androidx.compose.ui.text.style.TextAlign.End,
                            modifier = Modifier.fillMaxWidth().clickable { setRef("") },
                        )
                    }
                },
            )
            // Shown only when the lookup or the prefill produced a non-blank name.
            if (resolved.isNotBlank()) {
                Spacer(Modifier.height(6.dp))
                Text(resolved, fontSize = 13.sp, color = Color(0xFF1FA463), fontWeight = FontWeight.SemiBold)
            }
            } // end !locked
            // Shown in both the locked and the editable layout whenever the current reference is
            // already a favourite of this kind.
            if (already) {
                Spacer(Modifier.height(12.dp))
                Row(
                    Modifier
                        .fillMaxWidth()
                        .clip(RoundedCornerShape(10.dp))
                        .background(MaterialTheme.colorScheme.surfaceVariant)
                        .padding(12.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Icon(Icons.Outlined.Info, null, Modifier.size(18.dp), tint = MaterialTheme.colorScheme.primary)
                    androidx.compose.foundation.layout.Spacer(Modifier.width(8.dp))
                    Text(stringResource(R.string.addfav_already), fontSize = 12.sp)
                }
            }
            Spacer(Modifier.height(18.dp))
            Text(stringResource(R.string.addfav_name_label), fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
            Spacer(Modifier.height(8.dp))
            val shape = RoundedCornerShape(14.dp)
            // Any edit longer than 22 characters is rejected whole, so a paste that would overflow
            // leaves the name unchanged. The counter shows the untrimmed length.
            OutlinedTextField(
                value = favName,
                onValueChange = { if (it.length <= 22) favName = it },
                placeholder = { Text("e.g. Corner Shop") },
                supportingText = { Text("${favName.length}/22", fontSize = 11.sp) },
                singleLine = true,
                shape = shape,
                modifier = Modifier.fillMaxWidth(),
            )
            Spacer(Modifier.height(24.dp))
            // Enabled only while valid. On click, the view model is given kind, normRef and the
            // trimmed name, plus a callback that pops this screen.
            PrimaryButton(
                if (already) stringResource(R.string.addfav_update) else stringResource(R.string.addfav_confirm),
                enabled = valid,
                modifier = Modifier.fillMaxWidth(),
                onClick = { vm.addFavourite(kind, normRef, favName.trim()) { nav.popBackStack() } },
            )
            Spacer(Modifier.height(20.dp))
        }
    }
}
