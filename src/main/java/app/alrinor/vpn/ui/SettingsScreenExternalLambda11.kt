/*
 * Lets a caller keep one settings row's arguments and run that row's composition later through a
 * two-argument function object.
 */
package app.alrinor.vpn.ui

import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier

/** Captures a settings row's arguments and forwards them to [SettingsScreenLambda11] on invoke. */
class SettingsScreenExternalLambda11(
    val glyph: String,
    val title: String,
    val value: String,
    val color: Long,
    val onClick: () -> Unit,
    val modifier: Modifier,
    val changed: Int,
    val defaults: Int,
) : Function2<Any?, Any?, Any?> {
    /**
     * Both parameters arrive untyped: composer is cast to Composer and force to Int, so any other
     * runtime type throws ClassCastException.
     */
    override operator fun invoke(composer: Any?, force: Any?): Any? =
        SettingsScreenLambda11(glyph, title, value, color, onClick, modifier, changed, defaults, composer as Composer, force as Int)
}
