package app.alrinor.vpn

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.Toast

private fun openExternalUrl(context: Context, url: String) {
    // startActivity throws when no app can open the URL; a toast replaces the crash.
    val opened = runCatching { context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url))) }.isSuccess
    if (!opened) {
        Toast.makeText(context, context.getString(R.string.open_link_failed), Toast.LENGTH_SHORT).show()
    }
}
