/*
 * Keeps every argument of the settings screen call as read-only properties and replays them when
 * the object is invoked as a two-argument function. These include its callbacks and the integers
 * changed, changed1, changed2 and defaults. Several callbacks take Any?, so their values pass
 * through without a declared type.
 */
package app.alrinor.vpn.ui

import androidx.compose.runtime.Composer

import app.alrinor.vpn.split.SplitTunnelMode
import app.alrinor.vpn.tunnel.RoutingMode

/** Captures the settings screen's arguments and forwards them to [SettingsScreenLambda5] on invoke. */
class SettingsScreenExternalLambda5(
    val version: String,
    val onBack: () -> Unit,
    val checkingUpdate: Boolean,
    val updateChecked: Boolean,
    val updateAvailableVersion: String,
    val onCheckUpdate: () -> Unit,
    val onUpdate: () -> Unit,
    val isLoggedIn: Boolean,
    val isPremium: Boolean,
    val email: String,
    val currentLanguage: String,
    val onLanguageSelected: (Any?) -> Unit,
    val currentRoutingMode: RoutingMode,
    val onRoutingSelected: (Any?) -> Unit,
    val currentSplitMode: SplitTunnelMode,
    val splitCount: Int,
    val onSplitTunnel: () -> Unit,
    val onUpgrade: () -> Unit,
    val onLogin: () -> Unit,
    val onResetPassword: () -> Unit,
    val onOpenUrl: (Any?) -> Unit,
    val onLogout: () -> Unit,
    val onDeleteAccount: () -> Unit,
    val changed: Int,
    val changed1: Int,
    val changed2: Int,
    val defaults: Int,
) : Function2<Any?, Any?, Any?> {
    /**
     * Arguments are passed by position, so this order must match SettingsScreenLambda5's
     * parameters. Composer and force are cast to Composer and Int, and any other runtime type
     * throws ClassCastException.
     */
    override operator fun invoke(composer: Any?, force: Any?): Any? =
        SettingsScreenLambda5(version, onBack, checkingUpdate, updateChecked, updateAvailableVersion, onCheckUpdate, onUpdate, isLoggedIn, isPremium, email, currentLanguage, onLanguageSelected, currentRoutingMode, onRoutingSelected, currentSplitMode, splitCount, onSplitTunnel, onUpgrade, onLogin, onResetPassword, onOpenUrl, onLogout, onDeleteAccount, changed, changed1, changed2, defaults, composer as Composer, force as Int)
}
