package app.alrinor.vpn.ui

import androidx.compose.runtime.Composer

import app.alrinor.vpn.split.SplitTunnelMode
import app.alrinor.vpn.tunnel.RoutingMode

/** Captures the settings screen's arguments and forwards them to [SettingsScreenLambda5] on invoke. */
class SettingsScreenExternalLambda5(
    val text1: String,
    val onClick1: () -> Unit,
    val flag1: Boolean,
    val flag2: Boolean,
    val text2: String,
    val onClick2: () -> Unit,
    val onClick3: () -> Unit,
    val flag3: Boolean,
    val flag4: Boolean,
    val text3: String,
    val text4: String,
    val onChange1: (Any?) -> Unit,
    val routingMode: RoutingMode,
    val onChange2: (Any?) -> Unit,
    val splitTunnelMode: SplitTunnelMode,
    val count: Int,
    val onClick4: () -> Unit,
    val onClick5: () -> Unit,
    val onClick6: () -> Unit,
    val onClick7: () -> Unit,
    val onChange3: (Any?) -> Unit,
    val onClick8: () -> Unit,
    val onClick9: () -> Unit,
    val changed: Int,
    val changed1: Int,
    val changed2: Int,
    val defaults: Int,
) : Function2<Any?, Any?, Any?> {
    /**
     * The argument order must match SettingsScreenLambda5's parameter list exactly. Many
     * neighbours share a type (String, () -> Unit, Boolean), so a swap still compiles but wires
     * the wrong value or callback. The casts are unchecked, so a wrong argument type throws
     * ClassCastException.
     */
    override operator fun invoke(composer: Any?, force: Any?): Any? =
        SettingsScreenLambda5(text1, onClick1, flag1, flag2, text2, onClick2, onClick3, flag3, flag4, text3, text4, onChange1, routingMode, onChange2, splitTunnelMode, count, onClick4, onClick5, onClick6, onClick7, onChange3, onClick8, onClick9, changed, changed1, changed2, defaults, composer as Composer, force as Int)
}
