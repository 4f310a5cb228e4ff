package app.alrinor.vpn.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.selection.toggleable
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CheckboxDefaults
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import app.alrinor.vpn.R
import app.alrinor.vpn.split.InstalledApp
import app.alrinor.vpn.split.SplitTunnelMode
import app.alrinor.vpn.ui.theme.Brand

/**
 * Split tunnelling — the mode (off / only selected / all except selected) and the installed apps
 * to select, filtered by a search over label and package name. The whole page below the top bar
 * scrolls as one list, so long app lists stay usable on small screens.
 */
@Composable
fun SplitTunnelScreen(
    mode: SplitTunnelMode,
    packages: Set<String>,
    apps: List<InstalledApp>,
    appsLoading: Boolean,
    onBack: () -> Unit,
    onModeSelected: (SplitTunnelMode) -> Unit,
    onTogglePackage: (String) -> Unit,
) {
    var query by rememberSaveable { mutableStateOf("") }
    val needle = query.trim()
    val shown = apps.filter {
        it.label.contains(needle, ignoreCase = true) || it.packageName.contains(needle, ignoreCase = true)
    }
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(Brand.background)
            .statusBarsPadding()
            .padding(horizontal = 16.dp),
    ) {
        TitleBar(stringResource(R.string.split_title), onBack, Modifier.testTag(SplitTunnelScreenTags.BackButton))
        LazyColumn(modifier = Modifier.weight(1f).testTag(SplitTunnelScreenTags.AppList)) {
            item { SectionLabel(stringResource(R.string.split_section_mode)) }
            item {
                SettingsGroup {
                    ModeRow(SplitTunnelMode.OFF, R.string.split_mode_off, SplitTunnelScreenTags.ModeOff, mode, onModeSelected)
                    ModeRow(SplitTunnelMode.INCLUDE, R.string.split_mode_include, SplitTunnelScreenTags.ModeInclude, mode, onModeSelected)
                    ModeRow(SplitTunnelMode.EXCLUDE, R.string.split_mode_exclude, SplitTunnelScreenTags.ModeExclude, mode, onModeSelected)
                }
            }
            // Off has no hint: every app uses the tunnel.
            val hint = when (mode) {
                SplitTunnelMode.OFF -> null
                SplitTunnelMode.INCLUDE -> R.string.split_hint_include
                SplitTunnelMode.EXCLUDE -> R.string.split_hint_exclude
            }
            if (hint != null) {
                item {
                    Text(
                        text = stringResource(hint),
                        color = Brand.textMuted,
                        fontSize = 12.sp,
                        modifier = Modifier.padding(start = 8.dp, top = 8.dp),
                    )
                }
            }
            item { SectionLabel(stringResource(R.string.split_section_apps)) }
            item {
                OutlinedTextField(
                    value = query,
                    onValueChange = { query = it },
                    placeholder = { Text(stringResource(R.string.split_search_hint)) },
                    singleLine = true,
                    colors = OutlinedTextFieldDefaults.colors(
                        focusedTextColor = Brand.textPrimary,
                        unfocusedTextColor = Brand.textPrimary,
                        focusedBorderColor = Brand.blue,
                        unfocusedBorderColor = Brand.outline,
                        cursorColor = Brand.blue,
                        focusedPlaceholderColor = Brand.textMuted,
                        unfocusedPlaceholderColor = Brand.textMuted,
                    ),
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(bottom = 8.dp)
                        .testTag(SplitTunnelScreenTags.Search),
                )
            }
            // Loading wins over the empty states; a search with no match has its own message.
            val status = when {
                appsLoading -> R.string.split_apps_loading
                apps.isEmpty() -> R.string.split_apps_empty
                shown.isEmpty() -> R.string.split_search_empty
                else -> null
            }
            if (status != null) {
                item {
                    Text(
                        text = stringResource(status),
                        color = Brand.textMuted,
                        fontSize = 13.sp,
                        modifier = Modifier.padding(horizontal = 8.dp, vertical = 16.dp),
                    )
                }
            } else {
                items(shown, key = { it.packageName }) { app ->
                    AppRow(app, checked = app.packageName in packages, onToggle = { onTogglePackage(app.packageName) })
                }
            }
        }
    }
}

/** One mode choice; the selected mode carries a check mark. */
@Composable
private fun ModeRow(
    value: SplitTunnelMode,
    title: Int,
    tag: String,
    current: SplitTunnelMode,
    onSelect: (SplitTunnelMode) -> Unit,
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .selectable(selected = value == current, onClick = { onSelect(value) })
            .padding(horizontal = 14.dp, vertical = 14.dp)
            .testTag(tag),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(stringResource(title), color = Brand.textPrimary, fontSize = 15.sp, modifier = Modifier.weight(1f))
        if (value == current) Text("✓", color = Brand.blue, fontSize = 16.sp)
    }
}

/** An installed app with its label, package name and a checkbox for membership in the selection. */
@Composable
private fun AppRow(app: InstalledApp, checked: Boolean, onToggle: () -> Unit) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .toggleable(value = checked, onValueChange = { onToggle() })
            .padding(horizontal = 8.dp, vertical = 6.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Column(modifier = Modifier.weight(1f)) {
            Text(app.label, color = Brand.textPrimary, fontSize = 15.sp)
            Text(app.packageName, color = Brand.textMuted, fontSize = 12.sp)
        }
        Checkbox(
            checked = checked,
            onCheckedChange = null,
            colors = CheckboxDefaults.colors(checkedColor = Brand.blue, uncheckedColor = Brand.outline),
        )
    }
}
