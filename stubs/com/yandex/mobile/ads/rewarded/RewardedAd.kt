// Stand-in for Yandex Mobile Ads' RewardedAd (com.yandex.mobile.ads.rewarded): the "video" is a plain dialog.
package com.yandex.mobile.ads.rewarded

import android.app.Activity
import android.app.AlertDialog
import com.yandex.mobile.ads.common.AdError
import com.yandex.mobile.ads.common.ImpressionData

/**
 * A loaded rewarded ad. [show] puts up a dialog the person can watch to the end (reward, then
 * dismissal) or close early (dismissal only).
 */
class RewardedAd internal constructor(private val adUnitId: String) {
    private var listener: RewardedAdEventListener? = null

    fun setAdEventListener(listener: RewardedAdEventListener?) {
        this.listener = listener
    }

    fun show(activity: Activity) {
        if (activity.isFinishing || activity.isDestroyed) {
            listener?.onAdFailedToShow(AdError("Activity is finishing"))
            return
        }
        AlertDialog.Builder(activity)
            .setTitle("Rewarded ad")
            .setMessage("Ad block $adUnitId")
            .setCancelable(false)
            .setPositiveButton("Watch to the end") { _, _ ->
                listener?.onRewarded(Reward(1, "reward"))
                listener?.onAdDismissed()
            }
            .setNegativeButton("Close") { _, _ -> listener?.onAdDismissed() }
            .show()
        listener?.onAdShown()
        listener?.onAdImpression(ImpressionData("{\"adUnitId\":\"$adUnitId\"}"))
    }
}
