package app.alrinor.vpn.ui.theme

import androidx.compose.ui.graphics.Color

// Brand palette. The app is dark-themed by default.
object Brand {
    // Logo colours
    val White = Color(0xFFFFFFFF)
    val Blue = Color(0xFF4FA3E3)
    val BlueLight = Color(0xFF6FB7EC)
    val BlueDark = Color(0xFF235A9E)
    val BlueDarkest = Color(0xFF15366B)

    // Extra neutrals derived for the dark UI
    val Cloud = Color(0xFFA8CFEC)
    /**
     * Each layer is lighter than the one below it: Background, then Surface, then SurfaceElevated.
     */
    val Background = Color(0xFF14171C)
    val Surface = Color(0xFF232832)
    val SurfaceElevated = Color(0xFF2C323D)
    val Outline = Color(0xFF3A4150)

    // Text
    val TextPrimary = Color(0xFFE9EDF3)
    val TextMuted = Color(0xFF8A93A3)

    // Status
    val Success = Color(0xFF3FB984)
    val Error = Color(0xFFE5484D)
    val Gold = Color(0xFFE8B84B)

    // Signature gradients
    val ConnectGradient = listOf(Blue, BlueDark, BlueDarkest)
    /**
     * Runs from light to dark, BlueLight to BlueDark.
     */
    val WordmarkGradient = listOf(BlueLight, BlueDark)
}
