/*
 * Builds the security part of a settings screen: a biometric switch, a hide-balance switch, a row
 * of auto-lock timeout chips, and two rows that open other screens. Each control reads its current
 * value from AppViewModel and sends user changes back through that view model's setters, so the
 * view model holds the state and this class only lays out the controls. The biometric flags are
 * fixed when the class is constructed. invoke must run inside a composition because it reads
 * string resources.
 */
package com.galtatec.bridgepay.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Fingerprint
import androidx.compose.material.icons.outlined.Lock
import androidx.compose.material.icons.outlined.Timer
import androidx.compose.material.icons.outlined.Verified
import androidx.compose.material.icons.outlined.Visibility
import androidx.compose.material3.FilterChip
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import com.galtatec.bridgepay.R
import com.galtatec.bridgepay.vm.AppViewModel

/**
 * Holds the two biometric flags, the view model and the navigation controller for one rendering.
 * canBio decides whether turning the biometric switch on reaches the view model, and needsEnrol
 * only chooses which explanatory text is shown.
 */
internal class SettingsSecuritySection(
    private val canBio: Boolean,
    private val needsEnrol: Boolean,
    private val vm: AppViewModel,
    private val nav: NavController
) {
    @Composable
    operator fun invoke(sectionCard: ColumnScope) {
        // The subtitle is chosen in priority order: canBio first, then needsEnrol, then the
        // unsupported text. For example, canBio=false and needsEnrol=true gives the enrol text.
        val bioSub = if (canBio) stringResource(R.string.settings_biometrics_use) else if (needsEnrol) stringResource(R.string.settings_biometrics_enrol) else stringResource(R.string.settings_biometrics_unsupported)
        // Both snackbar texts are resolved here because stringResource is composable and cannot be
        // called from the toggle callback.
        val snackEnrol = stringResource(R.string.settings_biometrics_snack_enrol)
        val snackUnavail = stringResource(R.string.settings_biometrics_snack_unavailable)
        // canBio is passed as the fifth argument; the current value comes from
        // vm.biometricEnabled.
        ToggleRow(
            Icons.Outlined.Fingerprint,
            stringResource(R.string.settings_biometrics_title),
            bioSub,
            vm.biometricEnabled,
            canBio,
            { on ->
                if (on && !canBio) {
                    // Only an attempt to turn the switch on while canBio is false is turned into a
                    // message, with needsEnrol choosing which one.
                    vm.setSnackbar(if (needsEnrol) snackEnrol else snackUnavail)
                } else {
                    // Turning the switch off always reaches enableBiometric, whatever canBio is.
                    vm.enableBiometric(on)
                }
            }
        )
        HorizontalDivider(
            modifier = Modifier.padding(vertical = 4.dp)
        )
        // The fifth argument is always true here, and every change goes straight to
        // updateHideBalance.
        ToggleRow(
            Icons.Outlined.Visibility,
            stringResource(R.string.settings_hide_balance_title),
            stringResource(R.string.settings_hide_balance_subtitle),
            vm.hideBalance,
            true,
            { on -> vm.updateHideBalance(on) }
        )
        HorizontalDivider(
            modifier = Modifier.padding(vertical = 4.dp)
        )
        Column(
            modifier = Modifier.padding(vertical = 6.dp)
        ) {
            Row(
                verticalAlignment = Alignment.CenterVertically
            ) {
                Icon(
                    Icons.Outlined.Timer,
                    null,
                    Modifier.size(22.dp),
                    tint = MaterialTheme.colorScheme.primary
                )
                Spacer(
                    Modifier.width(14.dp)
                )
                Column(
                    modifier = Modifier.weight(1f)
                ) {
                    Text(
                        stringResource(R.string.settings_autolock_title),
                        fontWeight = FontWeight.SemiBold
                    )
                    Text(
                        stringResource(R.string.settings_autolock_subtitle),
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        fontSize = 12.sp
                    )
                }
            }
            Spacer(
                Modifier.height(8.dp)
            )
            Row(
                horizontalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                // Auto-lock timeout in seconds paired with its label; 0 turns auto-lock off
                listOf(
                    0 to stringResource(R.string.settings_autolock_off),
                    30 to stringResource(R.string.settings_autolock_30s),
                    60 to stringResource(R.string.settings_autolock_1min),
                    120 to stringResource(R.string.settings_autolock_2min),
                    300 to stringResource(R.string.settings_autolock_5min)
                ).forEach { (seconds, label) ->
                    val selected = vm.autoLockSeconds == seconds
                    // A chip is selected only when vm.autoLockSeconds exactly equals its seconds,
                    // so a stored value not in the list, such as 45, leaves every chip unselected.
                    // Tapping a chip passes its seconds to setAutoLock, for example 300 for the
                    // five-minute chip.
                    FilterChip(
                        selected = selected,
                        onClick = { vm.setAutoLock(seconds) },
                        label = { SettingsAutoLockChipLabel(label)() }
                    )
                }
            }
        }
        HorizontalDivider(
            modifier = Modifier.padding(vertical = 4.dp)
        )
        // The "kyc" route string must match a destination registered in the navigation graph, or
        // navigate fails.
        NavRow(
            Icons.Outlined.Verified,
            stringResource(R.string.settings_verify_title),
            stringResource(R.string.settings_verify_subtitle),
            { nav.navigate("kyc") }
        )
        HorizontalDivider(
            modifier = Modifier.padding(vertical = 4.dp)
        )
        // The "changepin" route string must likewise match a registered destination.
        NavRow(
            Icons.Outlined.Lock,
            stringResource(R.string.settings_change_pin_title),
            stringResource(R.string.settings_change_pin_subtitle),
            { nav.navigate("changepin") }
        )
    }
}
