/*
 * Holds the app's look: a ThemeMode stored as a lowercase key and read back by themeModeOf, brand
 * colours and a gradient, and a Typography that puts the Inter font into seven default Material 3
 * styles. BridgePayTheme turns the mode into a light or dark choice, builds the matching colour
 * scheme and wraps the given content in MaterialTheme with that scheme and the typography.
 */
package com.galtatec.bridgepay.ui.theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Typography
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import com.galtatec.bridgepay.R

/** Appearance chosen in settings; stored in Session under its [key]. */
enum class ThemeMode { SYSTEM, LIGHT, DARK }

/**
 * DARK gives "dark"; themeModeOf compares against this exact string, so renaming a constant makes
 * keys saved under the old name fall back to SYSTEM.
 */
fun ThemeMode.key(): String = name.lowercase()

/** Unknown or missing keys follow the system. */
fun themeModeOf(key: String): ThemeMode = ThemeMode.entries.firstOrNull { it.key() == key } ?: ThemeMode.SYSTEM

val BpGreen = Color(0xFF0A8C3E)
val BpGreenDark = Color(0xFF076B2F)
val BpTeal = Color(0xFF0F8C8C)

/** Background behind white text on branded screens. */
val brandGradient = Brush.verticalGradient(listOf(BpGreen, BpGreenDark))

private val Inter = FontFamily(Font(R.font.inter_variable))

private val BaseType = Typography()
/**
 * Styles not listed here, such as bodySmall or labelSmall, keep the default font family.
 */
private val AppTypography = Typography(
    displayLarge = BaseType.displayLarge.copy(fontFamily = Inter),
    headlineMedium = BaseType.headlineMedium.copy(fontFamily = Inter),
    titleLarge = BaseType.titleLarge.copy(fontFamily = Inter),
    titleMedium = BaseType.titleMedium.copy(fontFamily = Inter),
    bodyLarge = BaseType.bodyLarge.copy(fontFamily = Inter),
    bodyMedium = BaseType.bodyMedium.copy(fontFamily = Inter),
    labelLarge = BaseType.labelLarge.copy(fontFamily = Inter),
)

@Composable
fun BridgePayTheme(mode: ThemeMode, content: @Composable () -> Unit) {
    val dark = when (mode) {
        ThemeMode.SYSTEM -> isSystemInDarkTheme()
        ThemeMode.LIGHT -> false
        ThemeMode.DARK -> true
    }
    // Dark sets only primary and secondary, so every other role, background included, keeps the
    // Material default; light also replaces background.
    val colors = if (dark) darkColorScheme(primary = Color(0xFF3DDC84), secondary = BpTeal)
    else lightColorScheme(primary = BpGreen, secondary = BpTeal, background = Color(0xFFF5F7F6))
    MaterialTheme(colorScheme = colors, typography = AppTypography, content = content)
}
