// Stand-in for CAS's CASRewarded (com.velvovik.sdk.screen): a rewarded ad shown as a plain dialog.
package com.velvovik.sdk.screen

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.os.Handler
import android.os.Looper
import com.cleversolutions.ads.AdError
import com.cleversolutions.ads.android.CAS
import com.velvovik.sdk.AdContentInfo
import com.velvovik.sdk.AdFormat

/**
 * A rewarded ad for [casId]. It loads only once CAS has been built with that id; [show] puts up a
 * dialog the person can watch to the end (reward, then dismissal) or close early (dismissal only).
 */
class CASRewarded(private val casId: String) {
    /** When set, a new ad is loaded after each dismissal. */
    var autoloadEnabled = true
    var contentCallback: ScreenAdContentCallback? = null
    private var loaded: AdContentInfo? = null
    private var context: Context? = null
    private val main = Handler(Looper.getMainLooper())

    /** Answers through [contentCallback] on the main thread. */
    fun load(context: Context) {
        this.context = context
        main.post {
            if (CAS.isInitialized(casId)) {
                val ad = AdContentInfo(AdFormat.REWARDED, casId)
                loaded = ad
                contentCallback?.onAdLoaded(ad)
            } else {
                contentCallback?.onAdFailedToLoad(AdFormat.REWARDED, AdError(NOT_INITIALIZED, "CAS is not initialized for $casId"))
            }
        }
    }

    fun show(activity: Activity, listener: OnRewardEarnedListener) {
        val ad = loaded
        if (ad == null || activity.isFinishing || activity.isDestroyed) {
            contentCallback?.onAdFailedToShow(AdFormat.REWARDED, AdError(NOT_READY, "No ad ready to show"))
            return
        }
        loaded = null
        AlertDialog.Builder(activity)
            .setTitle(if (CAS.testAdMode) "Test rewarded ad" else "Rewarded ad")
            .setCancelable(false)
            .setPositiveButton("Watch to the end") { _, _ ->
                listener.onUserEarnedReward(ad)
                dismissed(ad)
            }
            .setNegativeButton("Close") { _, _ -> dismissed(ad) }
            .show()
    }

    private fun dismissed(ad: AdContentInfo) {
        contentCallback?.onAdDismissed(ad)
        if (autoloadEnabled) context?.let(::load)
    }

    private companion object {
        const val NOT_INITIALIZED = 7
        const val NOT_READY = 1
    }
}
