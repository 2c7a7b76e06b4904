package com.galtatec.bridgepay.ui.screens

import android.hardware.biometrics.BiometricManager
import android.os.Build
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.HelpOutline
import androidx.compose.material.icons.automirrored.outlined.ReceiptLong
import androidx.compose.material.icons.outlined.BarChart
import androidx.compose.material.icons.outlined.Info
import androidx.compose.material.icons.outlined.Language
import androidx.compose.material.icons.outlined.Lock
import androidx.compose.material.icons.outlined.Notifications
import androidx.compose.material.icons.outlined.Report
import androidx.compose.material.icons.outlined.Security
import androidx.compose.material.icons.outlined.Settings
import androidx.compose.material.icons.outlined.Subscriptions
import androidx.compose.material.icons.outlined.SwapHoriz
import androidx.compose.material.icons.outlined.Verified
import androidx.compose.material3.FilterChip
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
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
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import com.galtatec.bridgepay.R
import com.galtatec.bridgepay.ui.BpField
import com.galtatec.bridgepay.ui.PrimaryButton
import com.galtatec.bridgepay.ui.biometricAvailable
import com.galtatec.bridgepay.ui.theme.ThemeMode
import com.galtatec.bridgepay.vm.AppViewModel

/** A titled card grouping rows of the profile and settings screens. */
@Composable
private fun SectionCard(title: String, content: @Composable ColumnScope.() -> Unit) {
    // The title sits above the card, outside its surface; the rows go into the padded column.
    Text(title, fontWeight = FontWeight.Bold, color = MaterialTheme.colorScheme.primary, fontSize = 13.sp)
    Surface(Modifier.fillMaxWidth(), shape = RoundedCornerShape(16.dp), color = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.5f)) {
        Column(Modifier.padding(horizontal = 14.dp, vertical = 4.dp), content = content)
    }
}

@Composable
private fun DetailRow(label: String, value: String) {
    Row(Modifier.fillMaxWidth().padding(vertical = 10.dp), verticalAlignment = Alignment.CenterVertically) {
        Text(label, Modifier.weight(1f), color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 13.sp)
        Text(value, fontWeight = FontWeight.SemiBold)
    }
}

/**
 * Profile: photo (changed from the gallery), name, phone and KYC tier, quick care links,
 * the way into all settings, and log out.
 */
@Composable
fun ProfileScreen(vm: AppViewModel, nav: NavController) {
    val ctx = LocalContext.current
    // Loads KYC so the tier row can prefer the server's label over the wallet's cached tier.
    LaunchedEffect(Unit) { vm.loadKyc() }
    val w = vm.wallet
    // The gallery is the device's: the picked image is downscaled and sent as the new photo.
    val picker = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        if (uri != null) uriToJpegB64(ctx, uri)?.let { vm.updateProfileAvatar(it) }
    }
    MoneyScaffold(stringResource(R.string.misc_profile), nav) {
        Column(Modifier.fillMaxWidth(), horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(8.dp)) {
            // Decoded once per avatar string rather than on every recomposition; a blank avatar
            // skips decoding.
            val photo = remember(w?.avatar) { w?.avatar?.takeIf { it.isNotBlank() }?.let { b64ToImageBitmap(it) } }
            // When no bitmap is produced, AvatarView draws the fallback from the name.
            if (photo != null) Image(photo, contentDescription = w?.name, contentScale = ContentScale.Crop,
                modifier = Modifier.size(88.dp).clip(CircleShape))
            else AvatarView(w?.name.orEmpty(), w?.avatar.orEmpty(), 88.dp)
            Text(w?.name.orEmpty(), fontWeight = FontWeight.Bold, fontSize = 20.sp)
            // Asks the system picker for any image type. A cancelled pick gives a null uri, which
            // the callback above ignores.
            TextButton(onClick = { picker.launch("image/*") }, enabled = !vm.busy) {
                Text(stringResource(R.string.misc_change_photo))
            }
        }
        SectionCard(stringResource(R.string.misc_account_and_settings)) {
            DetailRow(stringResource(R.string.misc_phone_no), w?.msisdn.orEmpty())
            HorizontalDivider()
            // The schema's tier label is used unless it is blank. Otherwise tierLabel gets the
            // loaded KYC tier, or the wallet's tier when KYC has not loaded.
            NavRow(Icons.Outlined.Verified, stringResource(R.string.misc_kyc_tier),
                vm.kycSchema?.currentTierLabel?.ifBlank { null } ?: tierLabel(vm.kyc?.tier ?: w?.kycTier)) { nav.open("kyc") }
            HorizontalDivider()
            NavRow(Icons.Outlined.Settings, stringResource(R.string.misc_all_settings),
                stringResource(R.string.misc_all_settings_sub)) { nav.open("settings") }
        }
        val care = listOf(
            Care(stringResource(R.string.misc_care_transactions), Icons.Outlined.SwapHoriz) { nav.open("history") },
            Care(stringResource(R.string.misc_care_full_statement), Icons.AutoMirrored.Outlined.ReceiptLong) { nav.open("statement") },
            Care(stringResource(R.string.misc_care_check_usage), Icons.Outlined.BarChart) { nav.open("spend") },
            Care(stringResource(R.string.misc_care_my_subscriptions), Icons.Outlined.Subscriptions) { nav.open("autopay") },
            Care(stringResource(R.string.misc_care_manage_service_pin), Icons.Outlined.Lock) { nav.open("changepin") },
            Care(stringResource(R.string.misc_care_security_center), Icons.Outlined.Security) { nav.open("security") },
            Care(stringResource(R.string.misc_care_get_help), Icons.AutoMirrored.Outlined.HelpOutline) { nav.open("help") },
            Care(stringResource(R.string.misc_care_report_fraud), Icons.Outlined.Report) { nav.open("report") },
        )
        SectionCard(stringResource(R.string.misc_quick_care)) {
            // Dividers go only between rows, never before the first one.
            care.forEachIndexed { i, c ->
                if (i > 0) HorizontalDivider()
                // Care rows have no subtitle.
                NavRow(c.icon, c.label, "", c.onClick)
            }
        }
        OutlinedButton(onClick = { vm.logout() }, Modifier.fillMaxWidth()) {
            Text(stringResource(R.string.misc_log_out), color = MaterialTheme.colorScheme.error)
        }
    }
}

/** Label of one auto-lock chip in the settings' security section. */
internal class SettingsAutoLockChipLabel(private val label: String) {
    @Composable
    operator fun invoke() { Text(label) }
}

/**
 * Settings: appearance (theme), language, notifications, the security section
 * (biometrics, hide balance, auto-lock, verification, change PIN), help and fraud report,
 * about, and log out.
 */
@Composable
fun SettingsScreen(vm: AppViewModel, nav: NavController) {
    val ctx = LocalContext.current
    // Biometrics are the device's: usable, enrolable (none enrolled yet) or absent.
    val canBio = biometricAvailable(ctx)
    // This BiometricManager exists only from API 29. Below that, or when no manager is returned,
    // enrolment is never offered.
    val needsEnrol = Build.VERSION.SDK_INT >= 29 &&
        ctx.getSystemService(BiometricManager::class.java)?.canAuthenticate() == BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED
    // Read once. If the package lookup throws or the name is null, "1.0" is shown.
    val version = remember {
        runCatching { ctx.packageManager.getPackageInfo(ctx.packageName, 0).versionName }.getOrNull() ?: "1.0"
    }
    MoneyScaffold(stringResource(R.string.settings_title), nav) {
        SectionCard(stringResource(R.string.settings_appearance)) {
            Text(stringResource(R.string.settings_theme), Modifier.padding(top = 10.dp), fontWeight = FontWeight.SemiBold)
            Text(stringResource(R.string.settings_theme_hint), color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 12.sp)
            Row(Modifier.padding(vertical = 8.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // The selection follows vm.themeMode, so a chip shows as selected only after
                // selectTheme has updated it.
                listOf(
                    ThemeMode.SYSTEM to stringResource(R.string.settings_theme_system),
                    ThemeMode.LIGHT to stringResource(R.string.settings_theme_light),
                    ThemeMode.DARK to stringResource(R.string.settings_theme_dark),
                ).forEach { (mode, label) ->
                    FilterChip(selected = vm.themeMode == mode, onClick = { vm.selectTheme(mode) }, label = { Text(label) })
                }
            }
        }
        SectionCard(stringResource(R.string.settings_language_section)) {
            NavRow(Icons.Outlined.Language, stringResource(R.string.settings_language_section),
                stringResource(R.string.settings_language_sub)) { nav.open("language") }
        }
        SectionCard(stringResource(R.string.settings_notifications)) {
            // The switch shows vm.notificationsEnabled rather than local state.
            ToggleRow(Icons.Outlined.Notifications, stringResource(R.string.settings_push_title),
                stringResource(R.string.settings_push_subtitle), vm.notificationsEnabled, true) { vm.enableNotifications(it) }
        }
        SectionCard(stringResource(R.string.settings_security)) {
            SettingsSecuritySection(canBio, needsEnrol, vm, nav)(this)
        }
        SectionCard(stringResource(R.string.settings_support_about)) {
            NavRow(Icons.AutoMirrored.Outlined.HelpOutline, stringResource(R.string.settings_help_title),
                stringResource(R.string.settings_help_subtitle)) { nav.open("help") }
            HorizontalDivider()
            NavRow(Icons.Outlined.Report, stringResource(R.string.settings_report_fraud_title),
                stringResource(R.string.settings_report_fraud_subtitle)) { nav.open("report") }
            HorizontalDivider()
            Row(Modifier.fillMaxWidth().padding(vertical = 12.dp), verticalAlignment = Alignment.CenterVertically) {
                androidx.compose.material3.Icon(Icons.Outlined.Info, null, tint = MaterialTheme.colorScheme.primary)
                // brandName and version fill the string's two placeholders, in that order.
                Text(stringResource(R.string.settings_app_version, vm.brandName, version), Modifier.padding(start = 14.dp))
            }
        }
        OutlinedButton(onClick = { vm.logout() }, Modifier.fillMaxWidth()) {
            Text(stringResource(R.string.settings_log_out), color = MaterialTheme.colorScheme.error)
        }
    }
}

/** Change PIN: the current PIN, a new one and its confirmation, checked by the server. */
@Composable
fun ChangePinScreen(vm: AppViewModel, nav: NavController) {
    var current by remember { mutableStateOf("") }
    var new by remember { mutableStateOf("") }
    var confirm by remember { mutableStateOf("") }
    // This is resolved during composition because the callback passed to changePin cannot call
    // stringResource.
    val done = stringResource(R.string.more_pin_updated)
    MoneyScaffold(stringResource(R.string.more_change_pin), nav) {
        // Each PIN field keeps at most 4 digits, so longer input is cut rather than rejected:
        // "123456" becomes "1234".
        BpField(current, { current = it.filter(Char::isDigit).take(4) }, stringResource(R.string.more_current_pin),
            KeyboardType.NumberPassword, masked = true)
        BpField(new, { new = it.filter(Char::isDigit).take(4) }, stringResource(R.string.more_new_pin),
            KeyboardType.NumberPassword, masked = true)
        BpField(confirm, { confirm = it.filter(Char::isDigit).take(4) }, stringResource(R.string.more_confirm_new_pin),
            KeyboardType.NumberPassword, masked = true)
        // The new PIN must be 4 digits and typed the same twice before the server is asked.
        PrimaryButton(stringResource(R.string.more_update_pin),
            enabled = current.length == 4 && new.length == 4 && confirm == new && !vm.busy, loading = vm.busy) {
            // The snackbar and the back navigation run only from the callback passed to changePin.
            vm.changePin(current, new) {
                vm.setSnackbar(done)
                nav.popBackStack()
            }
        }
    }
}
