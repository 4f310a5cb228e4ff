package app.alrinor.vpn.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable

/**
 * Only a dark scheme exists; roles not set here keep the Material 3 dark defaults.
 */
private val AlriNorColors = darkColorScheme(
    primary = Brand.Blue,
    onPrimary = Brand.White,
    secondary = Brand.BlueDark,
    onSecondary = Brand.White,
    background = Brand.Background,
    onBackground = Brand.TextPrimary,
    surface = Brand.Surface,
    onSurface = Brand.TextPrimary,
    surfaceVariant = Brand.SurfaceElevated,
    error = Brand.Error,
    onError = Brand.White,
    outline = Brand.Outline,
)

/**
 * The dark scheme applies whatever the system light or dark setting is.
 */
@Composable
fun AlriNorTheme(content: @Composable () -> Unit) {
    MaterialTheme(colorScheme = AlriNorColors, content = content)
}
