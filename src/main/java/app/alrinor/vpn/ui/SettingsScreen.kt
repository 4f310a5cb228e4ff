/*
 * Renders the settings screen as one vertically scrolling column of labelled sections. Each
 * section is a rounded SettingsGroup of SettingsRow entries, separated by inset Dividers. The
 * screen holds no app data itself: every value arrives as a parameter and every action leaves
 * through a callback. Three local flags decide whether the delete confirmation, the language
 * picker or the routing picker is drawn. The two pickers report a choice through onSelect, and
 * SettingsScreen forwards it only when it differs from the current value. Premium-only rows and
 * the update row switch their label and tap action on the flags passed in.
 */
package app.alrinor.vpn.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import app.alrinor.vpn.R
import app.alrinor.vpn.split.SplitTunnelMode
import app.alrinor.vpn.tunnel.RoutingMode
import app.alrinor.vpn.ui.theme.Brand

/**
 * Settings — a scrolling list of sections with grouped rows.
 */
@Composable
fun SettingsScreen(
    version: String,
    onBack: () -> Unit,
    checkingUpdate: Boolean = false,
    updateChecked: Boolean = false,
    updateAvailableVersion: String? = null,
    onCheckUpdate: () -> Unit = {},
    onUpdate: () -> Unit = {},
    isLoggedIn: Boolean = false,
    isPremium: Boolean = false,
    email: String? = null,
    currentLanguage: String = LanguageTags.System,
    onLanguageSelected: (String) -> Unit = {},
    currentRoutingMode: RoutingMode = RoutingMode.FULL,
    onRoutingSelected: (RoutingMode) -> Unit = {},
    currentSplitMode: SplitTunnelMode = SplitTunnelMode.OFF,
    splitCount: Int = 0,
    onSplitTunnel: () -> Unit = {},
    onUpgrade: () -> Unit = {},
    onLogin: () -> Unit = {},
    onResetPassword: () -> Unit = {},
    onOpenUrl: (String) -> Unit = {},
    onLogout: () -> Unit = {},
    onDeleteAccount: () -> Unit = {},
) {
    // The dialog visibility flags are held with remember, so they survive recomposition but start
    // false again whenever SettingsScreen re-enters composition.
    var confirmDelete by remember { mutableStateOf(false) }
    var showLanguage by remember { mutableStateOf(false) }
    var showRouting by remember { mutableStateOf(false) }
    // The dialogs are emitted ahead of the Column, but AlertDialog draws in its own window, so
    // their position here does not affect the layout. Confirming clears the flag before
    // onDeleteAccount runs. Dismissing or Cancel only clears the flag, so deletion always takes
    // two taps: the row, then the confirm button.
    if (confirmDelete) {
        AlertDialog(
            onDismissRequest = { confirmDelete = false },
            confirmButton = {
                TextButton(onClick = {
                    confirmDelete = false
                    onDeleteAccount()
                }) { Text(stringResource(R.string.settings_delete_account)) }
            },
            dismissButton = {
                TextButton(onClick = { confirmDelete = false }) { Text(stringResource(R.string.cancel)) }
            },
            title = { Text(stringResource(R.string.settings_delete_account)) },
            text = { Text(stringResource(R.string.settings_delete_confirm_text)) },
        )
    }
    // Every pick closes the dialog, but onLanguageSelected fires only for a different tag, so
    // choosing the entry that is already checked just dismisses it.
    if (showLanguage) {
        LanguageDialog(
            current = currentLanguage,
            onSelect = { tag ->
                showLanguage = false
                if (tag != currentLanguage) onLanguageSelected(tag)
            },
            onDismiss = { showLanguage = false },
        )
    }
    // Follows the same pattern as the language picker: reselecting the current mode closes the
    // dialog without calling onRoutingSelected.
    if (showRouting) {
        RoutingDialog(
            current = currentRoutingMode,
            onSelect = { mode ->
                showRouting = false
                if (mode != currentRoutingMode) onRoutingSelected(mode)
            },
            onDismiss = { showRouting = false },
        )
    }
    // Modifier order matters here. statusBarsPadding sits outside verticalScroll, so scrolled
    // content starts below the status bar. The horizontal padding comes after the scroll, so it
    // applies inside the scrolling content.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(Brand.background)
            .statusBarsPadding()
            .verticalScroll(rememberScrollState())
            .padding(horizontal = 16.dp),
    ) {
        // Top bar
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(vertical = 12.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // weight(1f) gives the title all the width the 40 dp close button leaves over, which
            // pushes the button to the end of the row.
            Text(
                text = stringResource(R.string.settings_title),
                color = Brand.textPrimary,
                fontSize = 22.sp,
                modifier = Modifier.weight(1f),
            )
            // clip comes before background and clickable, so both the fill and the press ripple
            // are circular. The test tag lets UI tests find the close button.
            Box(
                modifier = Modifier
                    .size(40.dp)
                    .clip(CircleShape)
                    .background(Brand.surfaceElevated)
                    .clickable(onClick = onBack)
                    .testTag(SettingsScreenTags.BackButton),
                contentAlignment = Alignment.Center,
            ) {
                Text("✕", color = Brand.textPrimary, fontSize = 16.sp)
            }
        }

        SectionLabel(stringResource(R.string.settings_section_account))
        SettingsGroup {
            // Logged-in users get an email row and a reset-password row, while logged-out users
            // get a single login row instead.
            if (isLoggedIn) {
                // This row passes no onClick, so it uses SettingsRow's empty default and still
                // shows the chevron. A null email falls back to a localized placeholder title.
                SettingsRow(
                    glyph = "✉",
                    title = email ?: stringResource(R.string.settings_email_fallback),
                    value = stringResource(R.string.settings_email_linked),
                )
                Divider()
                SettingsRow(
                    glyph = "🔑",
                    title = stringResource(R.string.settings_reset_password),
                    onClick = onResetPassword,
                )
            } else {
                SettingsRow(
                    glyph = "✉",
                    title = stringResource(R.string.settings_login_register),
                    value = stringResource(R.string.settings_login_value),
                    onClick = onLogin,
                )
            }
        }

        // Split tunnel is a Premium feature: free users see no state, tapping upgrades.
        val splitValue = when (currentSplitMode) {
            // splitValue is worked out on every recomposition, even for non-premium users who
            // never see it. The counted forms pass splitCount as the format argument; for example,
            // EXCLUDE with splitCount 3 formats settings_split_excluded with 3.
            SplitTunnelMode.OFF -> stringResource(R.string.settings_split_off)
            SplitTunnelMode.EXCLUDE -> stringResource(R.string.settings_split_excluded, splitCount)
            SplitTunnelMode.INCLUDE -> stringResource(R.string.settings_split_included, splitCount)
        }
        SectionLabel(stringResource(R.string.settings_section_network))
        SettingsGroup {
            // For non-premium users the value becomes a crown, and a tap calls onUpgrade instead
            // of opening the routing dialog.
            SettingsRow(
                glyph = "🔀",
                title = stringResource(R.string.settings_routing_mode),
                value = if (isPremium) {
                    stringResource(routingLabel(currentRoutingMode))
                } else {
                    "👑"
                },
                onClick = { if (isPremium) showRouting = true else onUpgrade() },
                modifier = Modifier.testTag(SettingsScreenTags.RoutingRow),
            )
            Divider()
            // Uses the same gating as routing: premium users reach the split-tunnel screen through
            // onSplitTunnel, and everyone else is sent to onUpgrade.
            SettingsRow(
                glyph = "⇅",
                title = stringResource(R.string.settings_split),
                value = if (isPremium) splitValue else "👑",
                onClick = { if (isPremium) onSplitTunnel() else onUpgrade() },
                modifier = Modifier.testTag(SettingsScreenTags.SplitTunnelRow),
            )
        }

        SectionLabel(stringResource(R.string.settings_section_app))
        SettingsGroup {
            // languageLabel maps the stored tag back to a string resource, and any tag it does not
            // recognise shows the system label.
            SettingsRow(
                glyph = "🌐",
                title = stringResource(R.string.settings_language),
                value = stringResource(languageLabel(currentLanguage)),
                onClick = { showLanguage = true },
                modifier = Modifier.testTag(SettingsScreenTags.LanguageRow),
            )
            Divider()
            // Each link row hands a URI to onOpenUrl, and opening it is left entirely to the
            // caller.
            SettingsRow(
                glyph = "✉",
                title = stringResource(R.string.settings_contact),
                onClick = { onOpenUrl("mailto:support@mail.example") },
                modifier = Modifier.testTag(SettingsScreenTags.ContactRow),
            )
            Divider()
            SettingsRow(
                glyph = "❓",
                title = stringResource(R.string.settings_faq),
                onClick = { onOpenUrl(SettingsLinks.Faq) },
                modifier = Modifier.testTag(SettingsScreenTags.FaqRow),
            )
            Divider()
            SettingsRow(
                glyph = "📄",
                title = stringResource(R.string.settings_privacy),
                onClick = { onOpenUrl(SettingsLinks.Privacy) },
                modifier = Modifier.testTag(SettingsScreenTags.PrivacyRow),
            )
            Divider()
            SettingsRow(
                glyph = "📄",
                title = stringResource(R.string.settings_terms),
                onClick = { onOpenUrl(SettingsLinks.Terms) },
                modifier = Modifier.testTag(SettingsScreenTags.TermsRow),
            )
            Divider()
            // This row is informational only and has no onClick, although the chevron still
            // appears.
            SettingsRow(
                glyph = "ℹ",
                title = stringResource(R.string.settings_version),
                value = version,
            )
            Divider()
            // A known newer version takes precedence over the check state: the row becomes an
            // accent-tinted update action and the check row is not shown.
            if (updateAvailableVersion != null) {
                SettingsRow(
                    glyph = "⬆",
                    title = stringResource(R.string.settings_update_available, updateAvailableVersion),
                    tint = Brand.blue,
                    onClick = onUpdate,
                    modifier = Modifier.testTag(SettingsScreenTags.UpdateRow),
                )
            } else {
                // checkingUpdate is tested first, so while a check runs the row says checking even
                // if an earlier check already finished. With neither flag set, updateValue is null
                // and the row shows no value.
                val updateValue = when {
                    checkingUpdate -> stringResource(R.string.settings_checking)
                    updateChecked -> stringResource(R.string.settings_up_to_date)
                    else -> null
                }
                // Taps during a running check are ignored, so onCheckUpdate is not called again
                // while checkingUpdate is true.
                SettingsRow(
                    glyph = "🔄",
                    title = stringResource(R.string.settings_check_update),
                    value = updateValue,
                    onClick = { if (!checkingUpdate) onCheckUpdate() },
                    modifier = Modifier.testTag(SettingsScreenTags.CheckUpdateRow),
                )
            }
        }

        // The security section exists only when logged in, and its row is the only place
        // confirmDelete is set to true.
        if (isLoggedIn) {
            SectionLabel(stringResource(R.string.settings_section_security))
            SettingsGroup {
                // Deletion does not call onDeleteAccount directly. It raises confirmDelete, so the
                // dialog at the top of this function asks first.
                SettingsRow(
                    glyph = "🗑",
                    title = stringResource(R.string.settings_delete_account),
                    onClick = { confirmDelete = true },
                    modifier = Modifier.testTag(SettingsScreenTags.DeleteAccountButton),
                )
                Divider()
                // Logout has no confirmation step and is tinted with the error colour.
                SettingsRow(
                    glyph = "⎋",
                    title = stringResource(R.string.settings_logout),
                    tint = Brand.error,
                    onClick = onLogout,
                    modifier = Modifier.testTag(SettingsScreenTags.LogoutButton),
                )
            }
        }

        Spacer(modifier = Modifier.height(20.dp))
        // The footer repeats the version through the settings_footer format string, centred across
        // the full width.
        Text(
            text = stringResource(R.string.settings_footer, version),
            color = Brand.textMuted,
            fontSize = 12.sp,
            modifier = Modifier.fillMaxWidth(),
            textAlign = TextAlign.Center,
        )
        Spacer(modifier = Modifier.height(24.dp))
    }
}

@Composable
private fun LanguageDialog(current: String, onSelect: (String) -> Unit, onDismiss: () -> Unit) {
    // Pairs of stored tag and display label, in display order. The tag is the value onSelect hands
    // back.
    val options = listOf(
        LanguageTags.System to stringResource(R.string.language_system),
        LanguageTags.Russian to stringResource(R.string.language_ru),
        LanguageTags.English to stringResource(R.string.language_en),
    )
    // There is no confirm button: tapping a row is the selection, while Cancel or an outside
    // dismissal just calls onDismiss.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {},
        dismissButton = {
            TextButton(onClick = onDismiss) { Text(stringResource(R.string.cancel)) }
        },
        title = { Text(stringResource(R.string.settings_language)) },
        text = {
            Column {
                for ((tag, label) in options) {
                    // clickable comes before padding, so the whole row, including its 12 dp
                    // vertical padding, is the touch target.
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .clickable { onSelect(tag) }
                            .padding(vertical = 12.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Text(
                            label,
                            color = Brand.textPrimary,
                            fontSize = 15.sp,
                            modifier = Modifier.weight(1f),
                        )
                        // The check mark goes on the row whose tag equals current. If current
                        // matches none of the three tags, no row is checked.
                        if (tag == current) Text("✓", color = Brand.blue, fontSize = 16.sp)
                    }
                }
            }
        },
    )
}

/**
 * Falls back to the system label for any tag other than Russian or English, matching the dialog's
 * three options.
 */
private fun languageLabel(tag: String): Int = when (tag) {
    LanguageTags.Russian -> R.string.language_ru
    LanguageTags.English -> R.string.language_en
    else -> R.string.language_system
}

@Composable
private fun RoutingDialog(current: RoutingMode, onSelect: (RoutingMode) -> Unit, onDismiss: () -> Unit) {
    // Each Triple holds the mode, its title resource and its hint resource, and is destructured in
    // the loop below.
    val options = listOf(
        Triple(RoutingMode.FULL, R.string.settings_routing_global, R.string.routing_global_hint),
        Triple(RoutingMode.SMART, R.string.settings_routing_smart, R.string.routing_smart_hint),
    )
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {},
        dismissButton = {
            TextButton(onClick = onDismiss) { Text(stringResource(R.string.cancel)) }
        },
        title = { Text(stringResource(R.string.settings_routing_mode)) },
        text = {
            Column {
                for ((mode, title, hint) in options) {
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .clickable { onSelect(mode) }
                            .padding(vertical = 10.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        // The weighted inner column stacks the title over its muted hint and
                        // leaves the remaining width for the check mark.
                        Column(modifier = Modifier.weight(1f)) {
                            Text(
                                stringResource(title),
                                color = Brand.textPrimary,
                                fontSize = 15.sp,
                            )
                            Text(
                                stringResource(hint),
                                color = Brand.textMuted,
                                fontSize = 12.sp,
                            )
                        }
                        // The check mark marks the option equal to current, and selection works
                        // the same way as in LanguageDialog.
                        if (mode == current) Text("✓", color = Brand.blue, fontSize = 16.sp)
                    }
                }
            }
        },
    )
}

/**
 * This is an exhaustive when over RoutingMode with no else branch, so adding a mode will not
 * compile until it gets a label here.
 */
private fun routingLabel(mode: RoutingMode): Int = when (mode) {
    RoutingMode.SMART -> R.string.settings_routing_smart
    RoutingMode.FULL -> R.string.settings_routing_global
}

@Composable
internal fun SectionLabel(text: String) {
    // Kotlin's uppercase() is locale-independent, so section labels are upper-cased by invariant
    // rules rather than those of the selected language.
    Text(
        text = text.uppercase(),
        color = Brand.textMuted,
        fontSize = 11.sp,
        modifier = Modifier.padding(start = 8.dp, top = 18.dp, bottom = 8.dp),
    )
}

@Composable
internal fun SettingsGroup(content: @Composable () -> Unit) {
    // Clipping to 14 dp corners before the background rounds the group and also keeps the rows'
    // press ripples inside that shape.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(14.dp))
            .background(Brand.surface),
    ) {
        // Content is placed as given, so callers insert Divider calls between rows themselves.
        content()
    }
}

@Composable
internal fun SettingsRow(
    glyph: String,
    title: String,
    value: String? = null,
    tint: Color = Brand.textPrimary,
    onClick: () -> Unit = {},
    modifier: Modifier = Modifier,
) {
    // The caller's modifier comes first, so a test tag applies to the full-width clickable row.
    // The row is clickable even with the default no-op onClick.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .padding(horizontal = 14.dp, vertical = 14.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        // The glyph sits in a fixed 22 dp box, so titles line up across rows whatever the glyph's
        // width.
        Text(
            text = glyph,
            fontSize = 16.sp,
            modifier = Modifier.size(22.dp),
            textAlign = TextAlign.Center,
        )
        Text(
            text = title,
            color = tint,
            fontSize = 15.sp,
            modifier = Modifier.weight(1f),
        )
        // The value and its 6 dp gap appear only when value is non-null. A null value leaves just
        // the title and the chevron.
        if (value != null) {
            Text(text = value, color = Brand.textMuted, fontSize = 13.sp)
            Spacer(modifier = Modifier.size(6.dp))
        }
        // The chevron is drawn on every row, whether or not it has an action.
        Text(text = "›", color = Brand.textMuted, fontSize = 16.sp)
    }
}

@Composable
private fun Divider() {
    // The 48 dp start inset equals a row's 14 dp padding plus the 22 dp glyph plus the 12 dp
    // spacing. As a result, the line starts under the title text rather than under the glyph.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .padding(start = 48.dp)
            .height(1.dp)
            .background(Brand.outline.copy(alpha = 0.25f)),
    )
}
