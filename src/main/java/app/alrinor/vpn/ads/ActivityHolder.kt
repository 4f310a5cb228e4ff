package app.alrinor.vpn.ads

import android.app.Activity

// Holds the current Activity so rewarded ads, which need an Activity to be
// shown, can be presented from non-UI code.
object ActivityHolder {
    /**
     * Null means no Activity is available, so rewarded ads cannot be shown.
     */
    var current: Activity? = null
}
