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
    version: String, onBack: () -> Unit, checkingUpdate: Boolean, updateChecked: Boolean,
    updateAvailableVersion: String, onCheckUpdate: () -> Unit, onUpdate: () -> Unit,
    isLoggedIn: Boolean, isPremium: Boolean, email: String, currentLanguage: String,
    onLanguageSelected: (Any?) -> Unit, currentRoutingMode: RoutingMode,
    onRoutingSelected: (Any?) -> Unit, currentSplitMode: SplitTunnelMode, splitCount: Int,
    onSplitTunnel: () -> Unit, onUpgrade: () -> Unit, onLogin: () -> Unit,
    onResetPassword: () -> Unit, onOpenUrl: (Any?) -> Unit, onLogout: () -> Unit,
    onDeleteAccount: () -> Unit, changed: Int, changed1: Int, changed2: Int, defaults: Int,
    composer: Composer, force: Int,
) {
    val content: @Composable () -> Unit = {
        SettingsScreen(
            version, onBack, checkingUpdate, updateChecked, updateAvailableVersion, onCheckUpdate,
            onUpdate, isLoggedIn, isPremium, email, currentLanguage, onLanguageSelected,
            currentRoutingMode, onRoutingSelected, currentSplitMode, splitCount, onSplitTunnel,
            onUpgrade, onLogin, onResetPassword, onOpenUrl, onLogout, onDeleteAccount,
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
    glyph: String, title: String, value: String, color: Long, onClick: () -> Unit,
    modifier: Modifier, changed: Int, defaults: Int, composer: Composer, force: Int,
) {
    val content: @Composable () -> Unit = {
        SettingsRow(glyph, title, value, Color(color.toULong()), onClick, modifier)
    }
    (content as (Composer, Int) -> Unit)(composer, force or 1)
}
