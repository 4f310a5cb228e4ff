package app.alrinor.vpn.update

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInstaller
import android.os.Build
import android.util.Log
import app.alrinor.vpn.ads.ActivityHolder

/**
 * Receives the status of [PackageInstaller] session commits. A pending user
 * action re-launches the system confirmation prompt; failures are logged.
 */
class InstallResultReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        // A missing status is read as a failure, so it reaches the logging branch.
        val status = intent.getIntExtra(
            PackageInstaller.EXTRA_STATUS,
            PackageInstaller.STATUS_FAILURE,
        )
        val message = intent.getStringExtra(PackageInstaller.EXTRA_STATUS_MESSAGE)
        Log.i("AlriNorUpdate", "install session status=$status message=$message")
        when (status) {
            PackageInstaller.STATUS_PENDING_USER_ACTION -> {
                @Suppress("DEPRECATION") // the typed getParcelableExtra needs API 33
                val confirm: Intent? = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    intent.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)
                } else {
                    intent.getParcelableExtra(Intent.EXTRA_INTENT)
                }
                // Without a confirmation intent the session is left pending and nothing is shown.
                if (confirm != null) {
                    // Prefer the current Activity; otherwise launch from the
                    // receiver's context in a new task.
                    val activity = ActivityHolder.current
                    if (activity != null) {
                        // runCatching keeps a failed launch from crashing the receiver.
                        runCatching { activity.startActivity(confirm) }
                    } else {
                        // Starting an Activity from a non-Activity context requires a new task.
                        confirm.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        runCatching { context.startActivity(confirm) }
                    }
                }
            }
            PackageInstaller.STATUS_SUCCESS -> {
                // Nothing to do on success.
            }
            else -> {
                Log.w("AlriNorUpdate", "install session failed: status=$status message=$message")
            }
        }
    }

    companion object {
        /**
         * The session's status intent and the receiver's filter must use this same action.
         */
        const val ACTION_INSTALL_RESULT = "app.alrinor.vpn.INSTALL_RESULT"
    }
}
