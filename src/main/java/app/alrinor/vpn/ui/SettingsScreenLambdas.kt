package app.alrinor.vpn.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color

import app.alrinor.vpn.split.SplitTunnelMode
import app.alrinor.vpn.tunnel.RoutingMode

/**
 * Recomposes [SettingsScreen] with the captured arguments on [composer]. The compiled form of a
 * composable lambda takes (Composer, Int), so the cast runs it outside a composable context; the
 * changed and defaults masks are not needed because every argument is passed.
 */
@Suppress("UNUSED_PARAMETER", "UNCHECKED_CAST")
fun SettingsScreenLambda5(
    text1: String, onClick1: () -> Unit, flag1: Boolean, flag2: Boolean, text2: String,
    onClick2: () -> Unit, onClick3: () -> Unit, flag3: Boolean, flag4: Boolean, text3: String,
    text4: String, onChange1: (Any?) -> Unit, routingMode: RoutingMode, onChange2: (Any?) -> Unit,
    splitTunnelMode: SplitTunnelMode, count: Int, onClick4: () -> Unit, onClick5: () -> Unit,
    onClick6: () -> Unit, onClick7: () -> Unit, onChange3: (Any?) -> Unit, onClick8: () -> Unit,
    onClick9: () -> Unit, changed: Int, changed1: Int, changed2: Int, defaults: Int,
    composer: Composer, force: Int,
) {
    val content: @Composable () -> Unit = {
        SettingsScreen(
            text1, onClick1, flag1, flag2, text2, onClick2, onClick3, flag3, flag4, text3, text4,
            onChange1, routingMode, onChange2, splitTunnelMode, count, onClick4, onClick5, onClick6,
            onClick7, onChange3, onClick8, onClick9,
        )
    }
    (content as (Composer, Int) -> Unit)(composer, force or 1)
}

/**
 * Recomposes one [SettingsRow] (glyph, title, value, tint, onClick, modifier) on [composer];
 * [color] is the packed [Color.value] of the tint.
 */
@Suppress("UNUSED_PARAMETER", "UNCHECKED_CAST")
fun SettingsScreenLambda11(
    title: String, subtitle: String, value: String, color: Long, onClick: () -> Unit,
    modifier: Modifier, changed: Int, defaults: Int, composer: Composer, force: Int,
) {
    val content: @Composable () -> Unit = {
        SettingsRow(title, subtitle, value, Color(color.toULong()), onClick, modifier)
    }
    (content as (Composer, Int) -> Unit)(composer, force or 1)
}
