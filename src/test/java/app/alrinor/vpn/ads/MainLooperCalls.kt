package app.alrinor.vpn.ads

import android.app.AlertDialog
import android.os.Looper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

/** Starts [block] on the main dispatcher, as the view model does, and runs the main looper until idle. */
fun <T> startOnMain(block: suspend () -> T): Deferred<T> {
    val call = CoroutineScope(Dispatchers.Main).async(start = CoroutineStart.UNDISPATCHED) { block() }
    shadowOf(Looper.getMainLooper()).idle()
    return call
}

/** Presses [which] button of the dialog shown last and lets the main looper deliver the outcome. */
fun pressLatestDialogButton(which: Int) {
    val dialog = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
    dialog.getButton(which).performClick()
    shadowOf(Looper.getMainLooper()).idle()
}
