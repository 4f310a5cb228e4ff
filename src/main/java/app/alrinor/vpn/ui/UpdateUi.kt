/*
 * Shows in-app update and maintenance notices with Compose. copyStrings picks the title, message
 * and button text from the update status, and both UpdateBanner and UpdateDialog render that copy.
 * Both also draw the shared UpdateProgressAndHints block and disable their buttons while an
 * install runs. The banner can be put off with a later button, while the dialog ignores back
 * presses, outside taps and dismiss requests. MaintenanceBanner stands apart: its blocking flag
 * sets the title and accent, and it reacts to taps only when an info URL is present.
 */
package app.alrinor.vpn.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.DialogProperties
import app.alrinor.vpn.R
import app.alrinor.vpn.ui.theme.Brand
import app.alrinor.vpn.update.UpdateStatus

/**
 * In-app update UI: a dismissible banner and a non-dismissable dialog; both wrap the
 * progress + "install permission needed" hint. Also holds the inline maintenance banner.
 */

private fun copyStrings(update: UpdateUiState): UpdateCopy {
    // Any status can be forced, but the migration flag is read only from an OpenExternal status;
    // any other status gives false here.
    val forced = update.available.forced
    val external = update.available as? UpdateStatus.OpenExternal
    val migration = external != null && external.migration

    // The order of these branches sets priority: migration beats forced. A forced OpenExternal
    // status with migration true still gets the migrate title and message.
    val title = when {
        migration -> R.string.update_migrate_title
        forced -> R.string.update_forced_title
        else -> R.string.update_available_title
    }
    val message = when {
        migration -> R.string.update_message_migrate
        forced -> R.string.update_message_forced
        else -> R.string.update_message_optional
    }
    // A SelfInstall status or a migration gets the install label. Every other case, such as a
    // plain OpenExternal status, gets the update label.
    val action = if (update.available is UpdateStatus.SelfInstall || migration) {
        R.string.update_action_install
    } else {
        R.string.update_action_update
    }
    return UpdateCopy(title, message, action)
}

/** Dismissible update banner. */
@Composable
fun UpdateBanner(
    update: UpdateUiState,
    onAction: () -> Unit,
    onDismiss: () -> Unit,
) {
    // The copy is rebuilt from the current state on each recomposition, so a status change updates
    // the texts without any stored state.
    val copy = copyStrings(update)
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(16.dp),
        colors = CardDefaults.cardColors(containerColor = Brand.surface),
    ) {
        Column(Modifier.padding(16.dp)) {
            Text(stringResource(copy.title), color = Brand.textPrimary, fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
            Spacer(Modifier.height(4.dp))
            Text(
                stringResource(R.string.update_version, update.available.versionName),
                color = Brand.textMuted, fontSize = 12.sp,
            )
            Spacer(Modifier.height(6.dp))
            Text(stringResource(copy.message), color = Brand.textMuted, fontSize = 13.sp)

            // Placed between the message and the buttons. It draws nothing unless the update is
            // installing, needs install permission or carries an error.
            UpdateProgressAndHints(update)

            Spacer(Modifier.height(12.dp))
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.End,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Both buttons are disabled while installing. The user can then neither hide the
                // banner nor start the action again during an install.
                TextButton(onClick = onDismiss, enabled = !update.installing) {
                    Text(stringResource(R.string.update_action_later))
                }
                // Only horizontal padding is set, so this Spacer is an 8dp-wide gap between the
                // two buttons.
                Spacer(Modifier.padding(horizontal = 4.dp))
                Button(onClick = onAction, enabled = !update.installing) {
                    Text(stringResource(copy.action))
                }
            }
        }
    }
}

/** Non-dismissable update dialog — back/outside does nothing. */
@Composable
fun UpdateDialog(
    update: UpdateUiState,
    onAction: () -> Unit,
) {
    val copy = copyStrings(update)
    // The dialog has no dismiss button, and its dismiss request does nothing. The only way out is
    // onAction, and the caller must hide the dialog through state.
    AlertDialog(
        onDismissRequest = { /* cannot be dismissed */ },
        title = { Text(stringResource(copy.title)) },
        text = {
            Column {
                Text(
                    stringResource(R.string.update_version, update.available.versionName),
                    color = Brand.textMuted, fontSize = 12.sp,
                )
                Spacer(Modifier.height(8.dp))
                Text(stringResource(copy.message))
                UpdateProgressAndHints(update)
            }
        },
        confirmButton = {
            Button(onClick = onAction, enabled = !update.installing) {
                Text(stringResource(copy.action))
            }
        },
        // Block back + outside-tap on top of the no-op dismiss above.
        properties = DialogProperties(dismissOnBackPress = false, dismissOnClickOutside = false),
    )
}

/** Shared progress + hints block for the dialog and the banner. */
@Composable
private fun UpdateProgressAndHints(update: UpdateUiState) {
    // update.progress goes straight to the indicator, which treats it as a 0 to 1 fraction. For
    // example, 0.5 fills half the bar.
    if (update.installing) {
        Spacer(Modifier.height(10.dp))
        Text(stringResource(R.string.update_installing), color = Brand.textMuted, fontSize = 12.sp)
        Spacer(Modifier.height(6.dp))
        LinearProgressIndicator(
            progress = update.progress,
            modifier = Modifier.fillMaxWidth(),
            color = Brand.blue,
        )
    }
    // This block does not depend on the installing block above. Progress, the permission hint and
    // the error can all show at once, stacked in that order.
    if (update.needsInstallPermission) {
        Spacer(Modifier.height(8.dp))
        Text(
            stringResource(R.string.update_install_permission_needed),
            color = Brand.textMuted, fontSize = 12.sp,
        )
    }
    // The error shows only when errorRes is non-null. It is resolved as a string resource and
    // drawn in the error colour.
    update.errorRes?.let {
        Spacer(Modifier.height(8.dp))
        Text(stringResource(it), color = Brand.error, fontSize = 12.sp)
    }
}

/**
 * Inline maintenance banner; clickable only when an info URL is present.
 */
@Composable
fun MaintenanceBanner(
    maintenance: MaintenanceUiState,
    onInfo: () -> Unit,
) {
    // A blocking notice colours only its title with the error colour. The body text stays muted in
    // both cases.
    val accent = if (maintenance.blocking) Brand.error else Brand.textPrimary
    // The clickable modifier is added only when infoUrl is non-null. Otherwise a bare Modifier
    // leaves the card deaf to taps, so onInfo is never called.
    Card(
        modifier = Modifier
            .fillMaxWidth()
            .then(if (maintenance.infoUrl != null) Modifier.clickable(onClick = onInfo) else Modifier),
        shape = RoundedCornerShape(16.dp),
        colors = CardDefaults.cardColors(containerColor = Brand.surface),
    ) {
        Column(Modifier.padding(16.dp)) {
            Text(
                stringResource(
                    if (maintenance.blocking) R.string.maintenance_title_blocking
                    else R.string.maintenance_title
                ),
                color = accent, fontSize = 15.sp, fontWeight = FontWeight.SemiBold,
            )
            Spacer(Modifier.height(4.dp))
            // A null message falls back to the default maintenance string resource.
            Text(
                maintenance.message ?: stringResource(R.string.maintenance_default_message),
                color = Brand.textMuted, fontSize = 13.sp,
            )
            // The ETA row appears only when eta is non-null, with the value formatted into the
            // maintenance_eta string.
            maintenance.eta?.let {
                Spacer(Modifier.height(4.dp))
                Text(stringResource(R.string.maintenance_eta, it), color = Brand.textMuted, fontSize = 12.sp)
            }
        }
    }
}
