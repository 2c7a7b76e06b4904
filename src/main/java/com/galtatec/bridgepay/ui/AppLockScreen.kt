/*
 * Renders a full-screen Compose lock gate that collects a four-digit PIN and passes it to the view
 * model for checking, with an optional biometric route. AppLockScreen keeps the entered PIN, an
 * error flag and a checking flag as remembered state. The local press function adds digits from
 * the Key buttons and, on the fourth digit, calls vm.unlockWithPin, whose callback clears checking
 * and, on failure, sets error and empties the PIN. These three states drive the dot row's colours,
 * sizes, offset and sweep animation. Biometric entry appears only when the view model allows it
 * and biometricAvailable reports support; onBiometric then runs once on first composition and is
 * also bound to a key.
 */
package com.galtatec.bridgepay.ui

import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.tween
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.foundation.background
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Backspace
import androidx.compose.material.icons.outlined.Fingerprint
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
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
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.galtatec.bridgepay.R
import com.galtatec.bridgepay.vm.AppViewModel
import kotlin.math.abs

/**
 * Quick-lock PIN pad. One screen, two ways in:
 *   1. PIN numpad
 *   2. Fingerprint / face — shown only when biometric unlock is allowed
 *      AND the device supports it. Auto-triggers once on appear.
 */
@Composable
fun AppLockScreen(vm: AppViewModel, onBiometric: () -> Unit) {
    val w = vm.wallet
    // Falls back to the string resource both when there is no wallet and when its name is blank,
    // so initials always gets a non-blank name unless that resource is blank.
    val name = w?.name?.takeIf { it.isNotBlank() } ?: stringResource(R.string.lock_default_account_name)
    // An absent wallet or number becomes an empty string, which hides the phone line further down.
    val phone = w?.msisdn.orEmpty()

    var pin by remember { mutableStateOf("") }
    var error by remember { mutableStateOf(false) }
    // True from the fourth digit until the unlockWithPin callback fires; while true, every key
    // except the biometric one is ignored.
    var checking by remember { mutableStateOf(false) }
    val ctx = LocalContext.current
    // LaunchedEffect(Unit) below runs only once, so the value on first composition decides the
    // auto-prompt, even though this is recomputed on every recomposition.
    val biometric = vm.biometricUnlockAllowed && biometricAvailable(ctx)

    // Auto-prompt the fingerprint/face once when the gate first appears. The
    // numpad stays on-screen underneath so a cancel lands back on the PIN pad.
    LaunchedEffect(Unit) { if (biometric) onBiometric() }

    // Shake on a wrong PIN.
    val shake = animateFloatAsState(if (error) 1f else 0f, tween(120), label = "shake")

    // "Checking PIN" ripple: a position that sweeps across the dots while the
    // PIN is being verified.
    val shimmer = rememberInfiniteTransition(label = "pin")
    // The range -0.6 to 3.6 spans the dot indices 0 to 3 with margin on both sides. At either end
    // the nearest dot is 0.6 away and gets strength 0.4, so the sweep enters and leaves gradually
    // and restarts every 1100 ms.
    val rippleX by shimmer.animateFloat(
        initialValue = -0.6f,
        targetValue = 3.6f,
        animationSpec = infiniteRepeatable(
            tween(1100, easing = LinearEasing),
        ),
        label = "sweep",
    )

    fun press(d: String) {
        // Ignoring input at four digits or while checking stops a fifth digit and a second
        // verification call for the same attempt.
        if (pin.length >= 4 || checking) return
        // A fresh digit clears the error, which also returns the shake offset to zero and drops
        // the error text.
        error = false
        pin += d
        if (pin.length == 4) {
            checking = true
            // On success the PIN is left full, so all four dots stay filled; what follows is up to
            // the view model.
            vm.unlockWithPin(pin) { ok ->
                checking = false            // restore the steady row; spotlight fades
                if (!ok) {
                    error = true
                    // Clearing the PIN lets the user retype at once, while error keeps the dots
                    // red until the next digit or backspace.
                    pin = ""
                }
            }
        }
    }

    Surface(Modifier.fillMaxSize(), color = MaterialTheme.colorScheme.background) {
        Column(
            Modifier.fillMaxSize().padding(horizontal = 28.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Spacer(Modifier.height(56.dp))

            Text(
                stringResource(R.string.lock_enter_pin),
                color = MaterialTheme.colorScheme.onBackground,
                fontSize = 16.sp,
                fontWeight = FontWeight.SemiBold,
            )

            Spacer(Modifier.height(36.dp))

            // Identity — who this stored account belongs to.
            Box(
                Modifier
                    .size(76.dp)
                    .clip(CircleShape)
                    .background(MaterialTheme.colorScheme.primary.copy(alpha = 0.14f)),
                contentAlignment = Alignment.Center,
            ) {
                Text(
                    initials(name),
                    color = MaterialTheme.colorScheme.primary,
                    fontSize = 24.sp,
                    fontWeight = FontWeight.Bold,
                )
            }
            Spacer(Modifier.height(14.dp))
            Text(
                name,
                color = MaterialTheme.colorScheme.onBackground,
                fontSize = 18.sp,
                fontWeight = FontWeight.Bold,
            )
            if (phone.isNotBlank()) {
                Text(
                    phone,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    fontSize = 13.sp,
                )
            }

            // When error turns true, the dot row slides 8 dp to the right over 120 ms, and it
            // slides back when error clears.
            Spacer(Modifier.height(34.dp))

            // 4 PIN dots.
            Row(
                Modifier.offset(x = (shake.value * 8).dp),
                horizontalArrangement = Arrangement.spacedBy(16.dp),
                verticalAlignment = Alignment.Top,
            ) {
                repeat(4) { i ->
                    val filled = i < pin.length || checking
                    // Error is checked first, so after a failed attempt all four slots show the
                    // error colour even though the PIN was emptied.
                    val dotColor = when {
                        error -> MaterialTheme.colorScheme.error
                        filled -> MaterialTheme.colorScheme.primary
                        else -> MaterialTheme.colorScheme.outlineVariant
                    }
                    // An empty ring waiting, the filled digits, and — while
                    // checking — a sweeping spotlight that enlarges whichever
                    // dot the ripple is on.
                    val strength = if (checking) 1f - abs(i - rippleX).coerceIn(0f, 1f) else 0f
                    // Example: with rippleX at 1.3, dot 1 is 0.3 away, so strength is 0.7 and its
                    // size is 16 + 34 × 0.7 = 39.8 dp, while dot 2 is 0.7 away and gets 26.2 dp.
                    // An empty slot gets 0 dp, so only its ring border shows.
                    val dotSize = when {
                        checking -> 16f + 34f * strength   // ripples 16→50dp
                        filled -> 14f
                        else -> 0f
                    }
                    // The 54 dp slot holds the largest dot of 50 dp, so the sweep never resizes
                    // the row.
                    Box(
                        Modifier
                            .size(54.dp)
                            .clip(RoundedCornerShape(14.dp))
                            // soft tint behind filled dots
                            .background(
                                if (filled) MaterialTheme.colorScheme.primary.copy(alpha = 0.10f)
                                else Color.Transparent,
                            ),
                        contentAlignment = Alignment.Center,
                    ) {
                        Box(
                            Modifier
                                .size(dotSize.dp)
                                .clip(CircleShape)
                                .background(dotColor),
                        )
                        // A transparent Surface the size of the slot draws only the 1.5 dp rounded
                        // border, in the same colour as the dot, on top of the dot.
                        Surface(
                            Modifier.matchParentSize(),
                            shape = RoundedCornerShape(14.dp),
                            color = Color.Transparent,
                            border = BorderStroke(1.5.dp, dotColor),
                        ) {}
                    }
                }
            }
            if (error) {
                // The spacer sits inside the condition, so the layout above the numpad shifts only
                // while the error text is shown.
                Spacer(Modifier.height(12.dp))
                Text(
                    stringResource(R.string.lock_incorrect_pin),
                    color = MaterialTheme.colorScheme.error,
                    fontSize = 13.sp,
                )
            }

            // The weighted spacer takes all the leftover height and pins the numpad to the bottom
            // of the screen.
            Spacer(Modifier.weight(1f))

            // Numpad: 1-9, biometric / 0 / backspace.
            val rows = listOf(
                listOf("1", "2", "3"),
                listOf("4", "5", "6"),
                listOf("7", "8", "9"),
            )
            rows.forEach { row ->
                Row(
                    Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceEvenly,
                    verticalAlignment = Alignment.Top,
                ) {
                    row.forEach { d -> Key(d) { press(d) } }
                }
                Spacer(Modifier.height(10.dp))
            }
            Row(
                Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceEvenly,
                verticalAlignment = Alignment.Top,
            ) {
                // Bottom-left: biometric if available, else an invisible spacer.
                if (biometric) {
                    IconKey(Icons.Outlined.Fingerprint, onBiometric)
                } else {
                    // The 72 dp spacer matches the key size, so 0 and backspace stay in the same
                    // columns as the digit rows when biometrics are off.
                    Spacer(Modifier.size(72.dp))
                }
                Key("0") { press("0") }
                IconKey(Icons.AutoMirrored.Filled.Backspace) {
                    // Backspace does nothing on an empty PIN or during checking. Removing a digit
                    // also clears a shown error.
                    if (pin.isNotEmpty() && !checking) {
                        pin = pin.dropLast(1)
                        error = false
                    }
                }
            }

            Spacer(Modifier.height(36.dp))
        }
    }
}

/**
 * A 72 dp circular tap target showing one digit; the caller's onClick decides what the press does.
 */
@Composable
private fun Key(digit: String, onClick: () -> Unit) {
    Box(
        Modifier
            .size(72.dp)
            .clip(CircleShape)
            .clickable(onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        Text(
            digit,
            color = MaterialTheme.colorScheme.onBackground,
            fontSize = 28.sp,
            fontWeight = FontWeight.Medium,
            textAlign = TextAlign.Center,
        )
    }
}

/**
 * Same 72 dp circular target as Key but with a primary-tinted icon; contentDescription is null, so
 * the icon has no spoken label.
 */
@Composable
private fun IconKey(icon: ImageVector, onClick: () -> Unit) {
    Box(
        Modifier
            .size(72.dp)
            .clip(CircleShape)
            .clickable(onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        Icon(
            icon,
            contentDescription = null,
            modifier = Modifier.size(26.dp),
            tint = MaterialTheme.colorScheme.primary,
        )
    }
}

private fun initials(name: String): String {
    // Splitting on a single space and then dropping blank pieces handles repeated spaces between
    // words.
    val parts = name.trim().split(" ").filter { it.isNotBlank() }
    return when {
        // Example: "mary ann smith" gives "MS" (first and last word), "alex" gives "AL", and a
        // blank name gives "?".
        parts.isEmpty() -> "?"
        parts.size == 1 -> parts[0].take(2).uppercase()
        else -> (parts[0].take(1) + parts.last().take(1)).uppercase()
    }
}
