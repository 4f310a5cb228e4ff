package app.alrinor.vpn.ui.theme

import androidx.compose.ui.graphics.Color

// Brand palette. The app is dark-themed by default.
object Brand {
    // Logo colours
    val white = Color(0xFFFFFFFF)
    val blue = Color(0xFF4FA3E3)
    val blueLight = Color(0xFF6FB7EC)
    val blueDark = Color(0xFF235A9E)
    val blueDarkest = Color(0xFF15366B)

    // Extra neutrals derived for the dark UI
    val cloud = Color(0xFFA8CFEC)
    /**
     * Each layer is lighter than the one below it: background, then surface, then surfaceElevated.
     */
    val background = Color(0xFF14171C)
    val surface = Color(0xFF232832)
    val surfaceElevated = Color(0xFF2C323D)
    val outline = Color(0xFF3A4150)

    // Text
    val textPrimary = Color(0xFFE9EDF3)
    val textMuted = Color(0xFF8A93A3)

    // Status
    val success = Color(0xFF3FB984)
    val error = Color(0xFFE5484D)
    val gold = Color(0xFFE8B84B)

    // Signature gradients
    val connectGradient = listOf(blue, blueDark, blueDarkest)
    /**
     * Runs from light to dark, blueLight to blueDark.
     */
    val wordmarkGradient = listOf(blueLight, blueDark)
}
