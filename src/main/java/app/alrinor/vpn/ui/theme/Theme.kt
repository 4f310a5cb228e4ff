/*
 * Maps the Brand palette onto one fixed dark Material 3 colour scheme and applies it to the
 * composable content it wraps.
 */
package app.alrinor.vpn.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable

/**
 * Roles not named here, such as tertiary, keep the darkColorScheme defaults.
 */
private val AlriNorColors = darkColorScheme(
    primary = Brand.blue,
    onPrimary = Brand.white,
    secondary = Brand.blueDark,
    onSecondary = Brand.white,
    background = Brand.background,
    onBackground = Brand.textPrimary,
    surface = Brand.surface,
    onSurface = Brand.textPrimary,
    surfaceVariant = Brand.surfaceElevated,
    error = Brand.error,
    onError = Brand.white,
    outline = Brand.outline,
)

@Composable
fun AlriNorTheme(content: @Composable () -> Unit) {
    MaterialTheme(colorScheme = AlriNorColors, content = content)
}
